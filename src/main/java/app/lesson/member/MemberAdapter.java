/*
 * Keeps two lists: users, the latest snapshot posted by the LiveData, and items, the rows actually
 * shown. Every change to users, the keyword or the search mode rebuilds items in refresh, notifies
 * the whole data set and updates the listener's no-data view.
 */
package app.lesson.member;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.UserStatusData;

import java.util.ArrayList;
import java.util.List;

import common.lib.util.ViewUtils;

/**
 * The lesson's online members as rows (avatar, name, role), fed from
 * OnlineStatusManager.getLiveUsers() on the context's lifecycle (the context must be a
 * LifecycleOwner). A keyword keeps the members whose name or uid contains it; in search mode a
 * keyword without a match has the listener show "no result".
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.Holder> {

    /**
     * Lets the screen show or hide its "no result" view.
     */
    public interface Listener {
        void setNoDataVisible(boolean show);
    }

    private final Context context;
    /**
     * Replaced as a whole on each LiveData change, never edited in place.
     */
    private List<UserStatusData> users = new ArrayList<>();
    /**
     * Holds the filtered rows. The positions used in binding and in getItem refer to this list.
     */
    private final List<UserStatusData> items = new ArrayList<>();
    /**
     * Always trimmed and never null. An empty keyword means every user is shown.
     */
    private String keyword = "";
    private boolean searchMode;
    private Listener listener;

    public MemberAdapter(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the context is not a LifecycleOwner. The observer
        // stops with that lifecycle.
        OnlineStatusManager.getInstance().getLiveUsers().observe((LifecycleOwner) context, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> list) {
                // The list is copied, so later changes to the posted list do not alter users. A
                // null list gives no users.
                users = list == null ? new ArrayList<UserStatusData>() : new ArrayList<>(list);
                refresh();
            }
        });
    }

    /**
     * The listener is only called at the next refresh, not right away.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        refresh();
    }

    public void filter(String keyword) {
        // For example, "  ab " becomes "ab", and null becomes "", which shows every user.
        this.keyword = keyword == null ? "" : keyword.trim();
        refresh();
    }

    public void search(String keyword) {
        filter(keyword);
    }

    @Nullable
    public UserStatusData getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    private static String nameOf(UserStatusData user) {
        LessonMember member = user.getLessonMember();
        // Falls back to the uid as text, so a user with uid 42 and no username shows "42".
        return member != null && !TextUtils.isEmpty(member.getUsername()) ? member.getUsername() : user.mUid + "";
    }

    private void refresh() {
        items.clear();
        for (UserStatusData user : users) {
            // A case-sensitive substring test against the name or the uid. For example, keyword
            // "12" matches uid 3125.
            if (keyword.isEmpty() || nameOf(user).contains(keyword) || (user.mUid + "").contains(keyword)) {
                items.add(user);
            }
        }
        notifyDataSetChanged();
        if (listener != null) {
            // Shows "no result" only in search mode, with a non-empty keyword and no matches.
            // Every other case passes false, which hides it.
            listener.setNoDataVisible(searchMode && !keyword.isEmpty() && items.isEmpty());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_lesson_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        UserStatusData user = items.get(position);
        LessonMember member = user.getLessonMember();
        // When there is no LessonMember, a null picture is passed along with the default
        // head-portrait drawable.
        ViewUtils.loadImage(context, member == null ? null : member.getPic(), holder.avatar, R.drawable.icon_user_head_portrait);
        holder.name.setText(nameOf(user));
        int role = user.getRole();
        // Any positive role shows the label. Role 2 reads as teacher and every other positive role
        // as assistant. The text is set even when the label is hidden.
        holder.role.setVisibility(role > 0 ? View.VISIBLE : View.GONE);
        holder.role.setText(role == 2 ? R.string.course_online_teacher : R.string.course_online_assistant);
    }

    /**
     * Looks up the three row views once per holder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView role;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_member_avatar);
            name = itemView.findViewById(R.id.tv_member_name);
            role = itemView.findViewById(R.id.tv_member_role);
        }
    }
}
