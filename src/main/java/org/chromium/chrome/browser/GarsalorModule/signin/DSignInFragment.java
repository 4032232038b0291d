/*
 * Signs a user in with a username and password. signAction checks that both fields are non-empty
 * and that a network is available, shows a progress dialog, and passes the credentials to
 * GarsalorSignPresenter.loginBy with a callback. The callback's string goes to handleResult, which
 * closes the dialog and finishes the hosting activity only on the exact reply "OK". The screen
 * also toggles password visibility through showPwded and opens DFindPwdFragment for a forgotten
 * password. Results arrive only through that callback, and the other DSignUpateUI callbacks here
 * have empty bodies.
 */
package org.chromium.chrome.browser.GarsalorModule.signin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalor.diigobase.util.ImeUtil;
import com.garsalor.diigomodule.diigoservice.NetWorkUtil;

import org.chromium.chrome.R;

public class DSignInFragment extends Fragment implements DSignUpateUI, View.OnClickListener {


    private EditText userField;
    private EditText passField;
    private Button signBtn;
    private ImageView backImage;
    private GarsalorSignPresenter presenter;
    private ProgressDialog mProgressDialog;
    private static final int RC_SIGN_IN = 9001;
    private SwitchCompat isShowPwd;
    private TextView forgetPwd;
    /**
     * Whether the password is shown as plain text. tapShowPwd flips it, and both the switch and
     * the field's input type follow it.
     */
    private boolean showPwded;
    private TextView user_msg;
    private TextView pwd_msg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sigin, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userField = view.findViewById(R.id.userField);
        userField.setOnClickListener(this);
        passField = view.findViewById(R.id.passField);
        passField.setOnClickListener(this);
        signBtn = view.findViewById(R.id.signBtn);
        signBtn.setOnClickListener(this);
        backImage = view.findViewById(R.id.backImage);
        backImage.setOnClickListener(this);
        isShowPwd = view.findViewById(R.id.showPwd);
        isShowPwd.setOnClickListener(this);
        forgetPwd = view.findViewById(R.id.forgetPwd);
        forgetPwd.setOnClickListener(this::onClick);

        mProgressDialog = new ProgressDialog(getContext(), R.style.Theme_LoginDialog);
        mProgressDialog.setMessage("Logging in...");
        presenter = new GarsalorSignPresenter(this);

    }

    private void signAction() {
        ImeUtil.hideIme(passField);
        String username = userField.getText().toString();
        String password = passField.getText().toString();
        // Both fields must be non-empty. Whitespace-only text passes, because TextUtils.isEmpty
        // checks only for null or zero length.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {

            toast("Incorrect input!");
            return;
        }
        if (NetWorkUtil.isNetWorkAvailable(getContext())) {


            mProgressDialog.show();

            presenter.loginBy(username, password, new DSigninInterface.DSignCallback<String>() {
                @Override
                public void onResult(String msg) {
                    handleResult(msg);
                }
            });

        } else {

            toast("Check your network connection and try again.");
        }
    }

    private void toast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void tapShowPwd() {
        showPwded = !showPwded;
        // Changing the input type masks or unmasks the existing text in place. The setSelection
        // call below then puts the cursor back at the end.
        passField.setInputType(showPwded
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        updateShowPwd();
        passField.setSelection(passField.getText().length());

    }

    public void updateShowPwd() {

        // The switch toggles itself on click, so setting it from showPwded keeps it matching the
        // field.
        isShowPwd.setChecked(showPwded);
    }


    private void handleResult(String msg) {
        mProgressDialog.dismiss();
        // A reply can arrive after the fragment is detached. In that case there is no activity to
        // toast on or finish, so the method stops once the dialog is dismissed.
        if (getActivity() == null) {
            return;
        }
        // The comparison is exact and case-sensitive, so "ok" or "OK " counts as a failure and is
        // shown as an error toast.
        if ("OK".equals(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {

            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signBtn:
                signAction();
                break;
            case R.id.backImage:
                getActivity().onBackPressed();
                break;
            case R.id.showPwd:
                tapShowPwd();
                break;
            case R.id.forgetPwd:
                DFindPwdFragment signPwdFragment = new DFindPwdFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Using add rather than replace keeps this fragment under the new one in
                // frame_content. The back-stack entry lets Back remove the reset screen and show
                // this one again.
                fragmentTransaction.add(R.id.frame_content, signPwdFragment);
                fragmentTransaction.addToBackStack("findpwd");
                fragmentTransaction.commit();

                break;


        }
    }

    @Override
    public void loginStatus(LoginStatus loginStatusSucess, String message) {

    }






    @Override
    public void clearTextAndDefaultUI() {

    }


    @Override
    public void onSetProgressBarVisibility(int loginStatus) {

    }

    @Override
    public void onDestroyView() {
        // Dismissing here means a login still in flight cannot leave the dialog on screen once the
        // view is gone.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }


}
