/*
 * Builds its view in code as a vertical stack of a title text, a search field and a market text.
 * Each of the three is hidden when its boolean argument is false. A missing flag defaults to
 * shown.
 */
package core.mobile.app.group.market;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The group market page: its own title bar, search bar and market list, each shown as the
 * boolean arguments "toolbarEnable", "searchbarEnable" and "groupMarketEnable" say.
 */
public class GroupMarketFragment extends Fragment {
    public TextView toolbar;
    public EditText searchBar;
    public TextView market;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater and container go unused; every view is created from the fragment's context.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new TextView(getContext());
        toolbar.setText(R.string.string_group_market);
        searchBar = new EditText(getContext());
        market = new TextView(getContext());
        market.setText(R.string.string_group_market);
        // GONE rather than INVISIBLE, so a hidden view takes no space and the ones below move up;
        // arguments must be set before the view is created.
        toolbar.setVisibility(getArguments().getBoolean("toolbarEnable", true) ? View.VISIBLE : View.GONE);
        searchBar.setVisibility(getArguments().getBoolean("searchbarEnable", true) ? View.VISIBLE : View.GONE);
        market.setVisibility(getArguments().getBoolean("groupMarketEnable", true) ? View.VISIBLE : View.GONE);
        root.addView(toolbar);
        root.addView(searchBar);
        root.addView(market);
        return root;
    }
}
