package core.mobile.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.scan.ScanOptions;

/**
 * Stand-in for the camera scanner SDK, which can't be had: an enabled scan opens ScanActivity,
 * where the text "scanned" is typed; it comes back to the starter as the "result" extra.
 */
public class ScanHelper {

    public static void startScan(Activity activity, int requestCode, ScanOptions options) {
        if (options.enabled) {
            activity.startActivityForResult(new Intent(activity, ScanActivity.class), requestCode);
        }
    }

    public static class ScanActivity extends Activity {
        public EditText text;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            text = new EditText(this);
            Button done = new Button(this);
            done.setText(android.R.string.ok);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("result", text.getText().toString()));
                    finish();
                }
            });
            root.addView(text);
            root.addView(done);
            setContentView(root);
        }
    }
}
