/*
 * Edits a mission title and rich-text body shown in an embedded web editor, then posts both to the
 * server. onAttach stores the editor page parameters in the fragment arguments, and
 * onActivityCreated reads the key and needLoad flag and, for needLoad 1, starts fetching the
 * existing mission. Two flags meet in showMissionContent: pageLoaded is set by onPageFinished and
 * dataLoaded by onLoadResult. The title and body are filled only after both the page and the data
 * have arrived, in whichever order. Saving stays disabled until then, and a save answered with
 * status 1 finishes the activity.
 */
package group.mission.edit;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.MissionTask;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.loader.Result;

import app.core.base.net.ApiResponse;
import app.core.mobile.ApiUrls;
import core.client.app.data.repository.ApiRepository;
import common.util.StringUtils;
import core.common.util.ToastUtil;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissionEditFragment extends BaseWebFragment {

    /**
     * Set once the editor page has finished loading; together with dataLoaded it gates filling and
     * saving.
     */
    public boolean pageLoaded = false;
    public boolean dataLoaded = false;
    public String missionKey;
    /**
     * 1 means an existing mission must be fetched by missionKey; 0 means a new, empty mission
     * whose save is allowed as soon as the page loads.
     */
    public int needLoad;
    public MissionTask missionTask;



    public TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An edit to the title enables saving, but for an existing mission only once it is shown.
            setSaveEnabled(needLoad == 0 || (dataLoaded && pageLoaded));
        }

        @Override
        public void afterTextChanged(Editable s) {
            String title = s.toString().trim();
            if (!StringUtils.isEmpty(title)) {
                // The LengthFilter of 200 stops input beyond 200 characters, so this tip appears
                // when the trimmed title reaches exactly 200, for example on typing the 200th
                // character.
                if (title.length() >= 200) {
                    ToastUtil.showTip(getActivity(), "标题字数不能超过200字");
                }
            }
        }
    };

    @Override
    public void saveContent(String title, String content) {
        if (content == null) {
            content = "";
        }
        // The title is read from the edit field and trimmed, not taken from the title argument; a
        // null body is sent as an empty string.
        saveMission(titleEdit.getText().toString().trim(), content);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // The key defaults to an empty string when absent; getInt returns 0 for a missing
        // needLoad, which is handled as a new mission.
        missionKey = bundle.getString("key", "");
        needLoad = bundle.getInt("needLoad");

        titleEdit.setHint(getContext().getString(R.string.group_mission_introduce));
        titleEdit.addTextChangedListener(titleWatcher);
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        // Stays disabled until onPageFinished or showMissionContent enables it, so nothing is
        // saved before the editor can hold content.
        setSaveEnabled(false);
        if (needLoad == 1) {
            loadMission();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Android calls onAttach before onActivityCreated, so the viewer parameters are already in
        // the arguments when the rest of the setup runs.
        super.onAttach(context);
        Bundle bundle = getArguments();
        bundle.putParcelable("webViewerParams", createViewerParams());
    }

    private WebViewerParams createViewerParams() {
        WebViewerParams params = new WebViewerParams();
        try {
            String conf = "{nojob:true,nomenu:true}";
            String paramsJson = new JSONObject().toString();
            String url = core.client.config.host.HostConfig.baseUrl + "ananas/editor-inner.html?conf=%s&params=%s&t=%s";
            // Only conf is URL-encoded; params is the empty JSON object {} inserted as is, and t
            // is the current time in milliseconds, which makes each URL distinct.
            url = String.format(url, URLEncoder.encode(conf, "UTF-8"), paramsJson, "" + System.currentTimeMillis());
            params.setUrl(url);
            params.setTitle(getContext().getString(R.string.group_mission));
            params.setUseClientTool(1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private  void initTools() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("nojob", true);
            JSONArray tools = new JSONArray();
            tools.put("image");
            tools.put("camera");
            tools.put("audio");
            tools.put("video");
            tools.put("cloud");
            tools.put("file");
            tools.put("note");
            tools.put("chapter");
            obj.put("tools", tools);
            // optString turns the array into its JSON text, ["image","camera",...,"chapter"],
            // which parseTools reads; the nojob entry is not passed on.
            editTools = parseTools(obj.optString("tools"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareTools() {
        // editTools is set before the base preparation runs.
        initTools();
        super.onPrepareTools();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageLoaded = true;
        // A new mission needs no data, so the placeholder and saving are enabled right away;
        // otherwise filling waits on dataLoaded.
        if (needLoad == 0) {
            editor.setPlaceholder(getContext().getResources().getString(R.string.mission_introduce));
            setSaveEnabled(true);
        } else {
            showMissionContent();
        }
    }

    // Fills title and editor once both the page and the mission data are ready
    private void showMissionContent() {
        // Called from both onPageFinished and onLoadResult; the later of the two calls is the one
        // that finds both flags true and fills the content.
        if (dataLoaded && pageLoaded) {
            if (missionTask != null) {
                if (!StringUtils.isEmpty(missionTask.getTitle())) {
                    titleEdit.setText(missionTask.getTitle());
                    // Places the cursor after the loaded title.
                    titleEdit.setSelection(titleEdit.getText().length());
                    titleEdit.setFocusable(true);
                }
                if (!StringUtils.isEmpty(missionTask.getContent())) {
                    editor.setContent(missionTask.getContent());
                }
            }
            setSaveEnabled(true);
            hideLoading();
        }
        // The placeholder is set even when filling is still waiting for the other flag.
        editor.setPlaceholder(getContext().getResources().getString(R.string.mission_introduce));
    }

    private void saveMission(String title, String content) {
        try {
            String url = ApiUrls.getSaveMissionUrl();
            final HashMap<String, Object> params = new HashMap<>();
            params.put("key", missionKey);
            params.put("title", title);
            params.put("content", content);

            // The observer is bound to this fragment's lifecycle. Errors hide the loading view and
            // show a message.
            ApiRepository.getInstance().post(url, params).observe(this, new Observer<ApiResponse<Result>>() {
                @Override
                public void onChanged(@Nullable ApiResponse<Result> response) {
                    if (response.isLoading()) {
                        showLoading();
                    } else if (response.isSuccess()) {
                        hideLoading();
                        dispatchSaveResult(MissionEditFragment.this, response.data);
                    } else if (response.isError()) {
                        hideLoading();
                        ToastUtil.showError(getContext(), "保存任务出错");
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSaveResult(Result result) {
        hideLoading();
        if (result.getStatus() == 1) {
            // Status 1 means the save succeeded, so the screen closes; any other status shows the
            // server message or a default error.
            getActivity().finish();
        } else {
            String msg = result.getMessage();
            if (StringUtils.isEmpty(msg))
                msg = "保存任务出错";
            ToastUtil.showError(getContext(), msg);
        }
    }

    private void loadMission() {
        String url = ApiUrls.getMissionUrl(missionKey);
        // The response data is expected to carry a MissionTask, which onLoadResult casts from
        // getData.
        ApiRepository.getInstance().get(url, MissionTask.class).observe(this, new Observer<ApiResponse<Result>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Result> response) {
                if (response.isLoading()) {
                    showLoading();
                } else if (response.isSuccess()) {
                    hideLoading();
                    dispatchLoadResult(MissionEditFragment.this, response.data);
                } else if (response.isError()) {
                    hideLoading();
                    ToastUtil.showError(getContext(), "获取任务出错");
                }
            }
        });
    }

    private void onLoadResult(Result result) {
        if (result != null) {
            if (result.getStatus() == 1) {
                // Setting dataLoaded before the call lets showMissionContent fill the fields if
                // the page has already finished; otherwise onPageFinished does it later.
                missionTask = (MissionTask) result.getData();
                dataLoaded = true;
                showMissionContent();
            } else {
                String msg = result.getMessage();
                if (StringUtils.isEmpty(msg))
                    msg = "获取任务出错";
                ToastUtil.showError(getContext(), msg);
            }
        }
        else {
            ToastUtil.showError(getContext(), "获取任务出错");
        }
    }

    /**
     * Static entry points the observers use to route results to the private handlers of the given
     * fragment.
     */
    public static void dispatchLoadResult(MissionEditFragment target, Result result) {
        target.onLoadResult(result);
    }

    public static void dispatchSaveResult(MissionEditFragment target, Result result) {
        target.onSaveResult(result);
    }
}
