/*
 * Hosts a web editor under a native title field. onCreateView wires the views, enables JavaScript,
 * reads the screen title and page URL from the webViewerParams argument, builds the tool bar when
 * the client tool flag is 1, and loads the page. The nested Editor queues script calls until
 * onPageFinished marks the page ready, then sends them in one script. save asks the page for its
 * content, decodes it from JSON and passes it to saveContent, which subclasses override. editTools
 * is read when onPrepareTools runs, so it must be filled before onCreateView for the first bar.
 */
package group.mission.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

import app.group.util.JsonListParser;
import common.util.DisplayUtils;

/**
 * An editor page in a WebView under a native title field, with the client's tool bar and a save
 * button. The page is the one of the "webViewerParams" argument. Save reads the editor's content
 * from the page and hands it with the title to saveContent.
 */
public class BaseWebFragment extends Fragment {
    public EditText titleEdit;
    public Editor editor;
    public List<String> editTools = new ArrayList<>();
    public WebView webView;
    private View saveButton;
    private View loadingView;
    private LinearLayout toolBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_web, container, false);
        titleEdit = (EditText) view.findViewById(R.id.et_title);
        webView = (WebView) view.findViewById(R.id.web_view);
        saveButton = view.findViewById(R.id.btn_save);
        loadingView = view.findViewById(R.id.pb_loading);
        toolBar = (LinearLayout) view.findViewById(R.id.ll_tools);
        // The Editor exists before the page loads, so calls made during loading go into its queue.
        editor = new Editor(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A subclass that overrides onPageFinished must call super; otherwise the editor
                // never becomes ready and its queued calls are never sent.
                BaseWebFragment.this.onPageFinished(view, url);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The arguments must hold a Parcelable under "webViewerParams"; if they don't, the next
        // line throws a NullPointerException.
        WebViewerParams params = getArguments().getParcelable("webViewerParams");
        getActivity().setTitle(params.getTitle());
        // The tool bar is built only when useClientTool is exactly 1; otherwise it keeps its
        // layout visibility.
        if (params.getUseClientTool() == 1) {
            onPrepareTools();
        }
        // The page is loaded last, after the client is set, so the finished event reaches the
        // editor.
        webView.loadUrl(params.getUrl());
        return view;
    }

    /** The tool names of a JSON array. */
    public List<String> parseTools(String jsonArray) {
        return JsonListParser.parseList(jsonArray, String.class);
    }

    /** Builds the tool bar from editTools; a tool tapped is run by the editor page. */
    public void onPrepareTools() {
        // Clearing first lets onPrepareTools run again after editTools changes without duplicating
        // the items.
        toolBar.removeAllViews();
        for (final String tool : editTools) {
            TextView item = new TextView(getContext());
            int padding = DisplayUtils.dp2px(getContext(), 10);
            item.setPadding(padding, padding, padding, padding);
            item.setText(tool);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, tapping "bold" queues the script editor.useTool("bold");.
                    editor.call("useTool", tool);
                }
            });
            toolBar.addView(item);
        }
        toolBar.setVisibility(View.VISIBLE);
    }

    public void onPageFinished(WebView view, String url) {
        editor.onPageReady();
    }

    private void save() {
        // evaluateJavascript returns the result JSON-encoded, for example "\"<p>hi</p>\"" for a
        // string, or "null" when the expression yields nothing.
        webView.evaluateJavascript("editor.getContent()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Object content = null;
                try {
                    // nextValue turns "null" into JSONObject.NULL and a number into a Number, so
                    // only a real string reaches saveContent; anything else becomes null.
                    content = new JSONTokener(value).nextValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The title is read when the page answers, not when the button was tapped.
                saveContent(titleEdit.getText().toString(), content instanceof String ? (String) content : null);
            }
        });
    }

    /** Saves the title and the editor's content (null when the page gave none). */
    public void saveContent(String title, String content) {
    }

    public void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The editor page's functions. Calls made before the page has loaded wait for it; calls made
     * together go to the page in one script.
     */
    public static class Editor {
        private final WebView webView;
        /**
         * Holds the concatenated script of every call not yet sent.
         */
        private final StringBuilder pending = new StringBuilder();
        /**
         * Set only by onPageReady and never cleared, so once the page is ready every later call is
         * sent straight away.
         */
        private boolean ready;
        /**
         * Sends the whole buffer as one script and then empties it; with an empty buffer it does
         * nothing.
         */
        private final Runnable flush = new Runnable() {
            @Override
            public void run() {
                if (pending.length() > 0) {
                    webView.evaluateJavascript(pending.toString(), null);
                    pending.setLength(0);
                }
            }
        };

        Editor(WebView webView) {
            this.webView = webView;
        }

        public void setPlaceholder(String text) {
            call("setPlaceholder", text);
        }

        public void setContent(String html) {
            call("setContent", html);
        }

        void call(String function, String argument) {
            // Only the first call after a flush schedules one; later calls join the same buffer.
            // For example, setPlaceholder("a") then setContent("<b>") in one main-thread turn go
            // as editor.setPlaceholder("a");editor.setContent("<b>");.
            boolean idle = pending.length() == 0;
            // JSONObject.quote escapes quotes, backslashes and control characters, so the argument
            // becomes a valid JavaScript string literal.
            pending.append("editor.").append(function).append('(').append(JSONObject.quote(argument)).append(");");
            if (ready && idle) {
                // Posting delays the flush until the current UI-thread turn ends, which lets calls
                // made in that turn be batched.
                webView.post(flush);
            }
        }

        void onPageReady() {
            ready = true;
            // Runs at once, sending everything queued while the page loaded.
            flush.run();
        }
    }
}
