package standin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * Stand-in for the sign-in service, which can't be had: signs in the uid, puid and name typed,
 * through AccountManager, with no password check. Back leaves it without signing in.
 */
public class SignInActivity extends Activity {
    public EditText uid;
    public EditText puid;
    public EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        uid = field(root, "uid");
        puid = field(root, "puid");
        name = field(root, "name");
        Button signIn = new Button(this);
        signIn.setText("登录");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account account = new Account();
                account.setUid(uid.getText().toString());
                account.setPuid(puid.getText().toString());
                account.setName(name.getText().toString());
                AccountManager.getInstance().signIn(account);
                finish();
            }
        });
        root.addView(signIn);
        setContentView(root);
    }

    private EditText field(LinearLayout root, String hint) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        root.addView(editText);
        return editText;
    }

    @Override
    public void onBackPressed() {
        AccountManager.getInstance().cancelLogin();
        super.onBackPressed();
    }
}
