/*
 * Registers a new account from a nick name, password and optional avatar, or hands off to a
 * normal, Sina Weibo or QQ login, and finishes with RESULT_OK once a user is signed in.
 * Registration runs as a chain of callbacks: register() starts TaskRegister, mRegListener requests
 * a fresh token with the returned credentials, mGetMyAccessTokenListener uploads the cached avatar
 * file when mAvatarBitmap is set, and getUserInfo() fetches the profile and caches token, profile
 * and login info. Third-party login reaches the same getUserInfo() step through onOuathListener
 * and loginWeibo(). The avatar goes from the picker or camera result into mAvatarBitmap and a
 * temporary PNG in the app's cache directory, which uploadAvatar() later reads.
 */
package com.dorvarex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.bean.login.LoginInfo;
import com.dorvarex.bean.login.LoginInfoOtherPlatform;
import com.dorvarex.bean.login.MyAccessToken;
import com.dorvarex.bean.login.UserLoginInfo;
import com.dorvarex.cache.CacheMyAccessToken;
import com.dorvarex.cache.CacheUserInfo;
import com.dorvarex.cache.CacheUserLoginInfo;
import com.dorvarex.society.DorvarexSocietyHelp;
import com.dorvarex.task.TaskGetMyAccessTokenNormal;
import com.dorvarex.task.TaskGetMyAccessTokenWeibo;
import com.dorvarex.task.TaskGetUserInfo;
import com.dorvarex.task.TaskRegister;
import com.dorvarex.task.TaskUploadAvatar;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.MD5Util;
import com.dorvarex.util.SoftKeyboard;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dorvarex.util.SystemCameraUtil;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;

import java.io.File;
import java.io.FileOutputStream;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * RC_CROP_AVATAR is not started in this class, but a result arriving under it supplies the
     * avatar bitmap.
     */
    private static final int RC_SELECT_AVATAR_FROM_ALBUM = 1;
    private static final int RC_SELECT_AVATAR_FROM_CAMERA = 2;
    public static final int RC_CROP_AVATAR = 3;
    public static final int MAX_AVATAR_WIDTH = 300;
    public static final int MAX_AVATAR_HEIGHT = 300;

    private static final int RC_NORMAL_LOGIN = 4;
    public static final int NEW_LOGIN_SUCCESS = 0;

    /**
     * Cropped avatar from the last RC_CROP_AVATAR result; null until one arrives, and whether it
     * is set decides if the post-registration flow uploads the avatar file before fetching user
     * info.
     */
    private Bitmap mAvatarBitmap;
    private ImageView mAvatar;
    /**
     * Created lazily by showAvatarPopMenu() and reused; onClick dismisses it from the menu's
     * buttons.
     */
    private PopupWindow mpopupWindow;

    /**
     * One dialog instance shared by every instance of this activity; each step of a flow hides it
     * in its callback before the next step shows it again with its own message.
     */
    static WaitDialog WaitDialog = new WaitDialog();

    /**
     * The avatar file is this relative directory under the location StorageUtils returns, plus
     * CACHE_AVATAR_FILE, which starts with a slash because it is appended to the directory path as
     * a plain string.
     */
    private static String CACHE_AVATAR_DIR = "dorvarex/cache/avatar";
    private static String CACHE_AVATAR_FILE = "/temp_avatar.png";

    /**
     * 通过获取新的token后再登录的回调函数
     */
    private TaskGetMyAccessTokenNormal.OnGetMyAccessTokenListener mGetMyAccessTokenListener = new TaskGetMyAccessTokenNormal.OnGetMyAccessTokenListener() {
        @Override
        public void onGetMyAccessTokenListener(LoginInfo loginInfo) {
            WaitDialog.hideDialog(UserRegisterActivity.this);

            // Both the object and its token must be present, since getUserInfo() reads
            // loginInfo.token.access_token.
            if (null != loginInfo && null != loginInfo.token) {
                if (null != mAvatarBitmap) {//如果设置了头像则先上传头像再获取用户信息
                    uploadAvatar(loginInfo);
                } else {//没有设置头像直接获取用户信息
                    getUserInfo(loginInfo);
                }
            } else {
                Resources res = getResources();
                Toast.makeText(UserRegisterActivity.this, res.getString(R.string.user_login_failed), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 保存头像
     */
    public static void saveAvatarToFile(Context context, Bitmap avatar) {
        // Writes the same fixed file on each call, so only the latest avatar is kept; any I/O
        // exception is printed and swallowed, giving the caller no signal.
        try {
            File cacheDirFile = StorageUtils.getOwnCacheDirectory(context, CACHE_AVATAR_DIR);

            File file = new File(cacheDirFile.getPath() + CACHE_AVATAR_FILE);
            FileOutputStream fOut = new FileOutputStream(file);

            try {
                // PNG is lossless, so Android ignores the quality value 85 here.
                avatar.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得头像文件路径，出错时返回空串
     */
    public static String getAvatarFilePath(Context context) {
        // Builds the same path as saveAvatarToFile() without touching the file, so the path is
        // returned whether or not an avatar was ever saved.
        String result = "";
        try {
            File cacheDirFile = StorageUtils.getOwnCacheDirectory(context, CACHE_AVATAR_DIR);

            File file = new File(cacheDirFile.getPath() + CACHE_AVATAR_FILE);
            result = file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_register);

        initView();
    }

    private void initView() {
        Button commit = (Button) findViewById(R.id.ur_commit);
        commit.setOnClickListener(this);

        TextView uploadAvatar = (TextView) findViewById(R.id.ur_upload_avatar);
        uploadAvatar.setOnClickListener(this);

        LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
        // Theme values 803 and 802 each pick their own top bar layout and commit-button drawable,
        // 802 also clearing the button text; any other value uses the default bar.
        if ((MyApplication.getInstance().theme_style == 803)) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, R.string.nul_title, true, false);
            commit.setBackgroundResource(R.drawable.login_press);
            uploadAvatar.setTextColor(getResources().getColorStateList(R.color.title_10));
        } else if (MyApplication.getInstance().theme_style == 802) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, R.string.nul_title, true, false);
            commit.setBackgroundResource(R.drawable.tijiaoda3);
            commit.setText("");
        } else {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, R.string.nul_title, true, false);
        }

        // Each child of the container is cast to RelativeLayout whose first child is cast to
        // ImageView; for every visible bar that ImageView is styled by TopViewUtil and routed to
        // onClick.
        for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
            RelativeLayout child = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                ImageView grandson0 = (ImageView) child.getChildAt(0);
                View grandson1 = child.getChildAt(1);

                TopViewUtil.processingGrandson(child, grandson0, grandson1, "back_btn", "none_btn");
                grandson0.setOnClickListener(this);
            }
        }

        mAvatar = (ImageView) findViewById(R.id.ur_avatar);

        Button normalLogin = (Button) findViewById(R.id.ur_login);
        normalLogin.setOnClickListener(this);

        //初始化微博登录按钮
        Button sinaLogin = (Button) findViewById(R.id.ur_sina_account_login);
        sinaLogin.setOnClickListener(this);

        //初始化qq登录按钮
        Button qqLogin = (Button) findViewById(R.id.ur_qq_account_login);
        qqLogin.setOnClickListener(this);
    }

    /**
     * Throws if the id is not an EditText in the current layout; the raw text is returned
     * untrimmed, so a nick name made of spaces passes the empty check in register().
     */
    private String getInputText(int id) {
        EditText et = (EditText) findViewById(id);
        return et.getText().toString();
    }

    private String getUserNickName() {
        return getInputText(R.id.ur_nick_name);
    }

    private String getPassword() {
        return getInputText(R.id.ur_password);
    }

    private String getConfirmPassword() {
        return getInputText(R.id.ur_confirm_password);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored for every request code, leaving the current
        // avatar and screen unchanged.
        if (resultCode == RESULT_OK) {
            // Album and camera results are handled the same way, passing the returned intent to
            // SystemCameraUtil with this activity.
            if (requestCode == RC_SELECT_AVATAR_FROM_ALBUM) {
                SystemCameraUtil.cameraPicsProcesser(data, this, true);
            } else if (requestCode == RC_SELECT_AVATAR_FROM_CAMERA) {
                SystemCameraUtil.cameraPicsProcesser(data, this, true);
            } else if (requestCode == RC_CROP_AVATAR) {
                // The crop result carries the bitmap in the "data" extra; a null extra leaves the
                // previous avatar view and file unchanged.
                mAvatarBitmap = (Bitmap) data.getParcelableExtra("data");

                if (mAvatarBitmap != null) {
                    mAvatar.setImageBitmap(mAvatarBitmap);

                    //保存头像到本地
                    saveAvatarToFile(getApplicationContext(), mAvatarBitmap);
                }
            } else if (requestCode == RC_NORMAL_LOGIN) {
                // A successful NormalLoginActivity is passed on to this activity's caller as
                // RESULT_OK.
                setResult(RESULT_OK);
                closeSelf();
            }
        }
    }


    /**
     * 注册返回回调函数
     */
    private TaskRegister.OnTaskRegisterListener mRegListener = new TaskRegister.OnTaskRegisterListener() {

        @Override
        public void onTaskRegisterListener(UserLoginInfo userInfo) {
            Resources res = getResources();
            //去掉“正在注册提示信息”
            WaitDialog.hideDialog(UserRegisterActivity.this);

            // A null userInfo means registration failed and the flow stops here with a toast.
            if (null == userInfo) {
                Toast.makeText(UserRegisterActivity.this, res.getString(R.string.ur_register_fail), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UserRegisterActivity.this, res.getString(R.string.ur_register_success), Toast.LENGTH_SHORT).show();

                //再登陆一下，获得新的token
                getNewTokenAfterRegister(userInfo);
            }
        }
    };

    private void getNewTokenAfterRegister(UserLoginInfo login) {
        // Only accounts with normalInfo continue; if it is null the flow stops after the success
        // toast, with no dialog left showing.
        if (null != login.normalInfo) {
            WaitDialog.showDialog(this, getResources().getString(R.string.user_get_new_token), true);

            // Username and password come from normalInfo as returned by TaskRegister, not from the
            // input fields.
            new TaskGetMyAccessTokenNormal(mGetMyAccessTokenListener).execute(login.normalInfo.username,
                    login.normalInfo.password);
        }
    }

    private void selectAvatarFromAlbum() {

        // ACTION_PICK over external images, wrapped in an untitled chooser; the pick comes back
        // under RC_SELECT_AVATAR_FROM_ALBUM.
        Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);

        startActivityForResult(wrapperIntent, RC_SELECT_AVATAR_FROM_ALBUM);
    }

    private void selectAvatarFromCamera() {
        // The camera is launched without EXTRA_OUTPUT, so the captured image comes back inside the
        // result intent handled in onActivityResult.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(intent, RC_SELECT_AVATAR_FROM_CAMERA);
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(LoginInfo info) {
        // Uploads the file last written by saveAvatarToFile(); the user info fetch follows in the
        // callback whether or not the upload reports success, so sign-in goes on either way.
        try {
            WaitDialog.showDialog(this, getResources().getString(R.string.ur_uploading_avatar), true);

            File cacheDirFile = StorageUtils.getOwnCacheDirectory(UserRegisterActivity.this, CACHE_AVATAR_DIR);

            File file = new File(cacheDirFile.getPath() + CACHE_AVATAR_FILE);

            new TaskUploadAvatar(new TaskUploadAvatar.OnUploadAvatarListener() {

                @Override
                public void onUploadAvatarFinish(boolean uploaded) {
                    WaitDialog.hideDialog(UserRegisterActivity.this);
                    getUserInfo(info);
                }
            }).execute(file);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void register() {
        String userName = getUserNickName();
        String password = getPassword();
        String confirmPassword = getConfirmPassword();

        Resources res = getResources();
        // Checks run in this order and stop at the first failure with a toast: empty nick name,
        // empty password, empty confirmation, then mismatch.
        if (userName.length() == 0) {
            String msg = res.getString(R.string.ur_empty_nick_name);

            Toast.makeText(UserRegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
        } else if (password.length() == 0) {
            String msg = res.getString(R.string.ur_empty_password);

            Toast.makeText(UserRegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
        } else if (confirmPassword.length() == 0) {
            String msg = res.getString(R.string.ur_empty_confirm_password);

            Toast.makeText(UserRegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmPassword)) {
            String msg = res.getString(R.string.ur_pw_not_same);

            Toast.makeText(UserRegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
        } else {
            String msg = res.getString(R.string.ur_registering);

            WaitDialog.showDialog(this, msg, true);

            // The second argument is MD5Util.EncoderByMd5 applied to the name joined with the
            // password, e.g. name "amy" and password "pw" give the input "amypw"; the raw password
            // is not passed to the task.
            new TaskRegister(mRegListener).execute(userName, MD5Util.EncoderByMd5(userName + password));
        }
    }

    /**
     * 微博登陆、授权
     *
     * @param user --第三方平台登录信息
     */
    private void loginWeibo(final LoginInfoOtherPlatform user) {
        WaitDialog.showDialog(this, getResources().getString(R.string.user_loging), true);

        new TaskGetMyAccessTokenWeibo(new TaskGetMyAccessTokenWeibo.OnGetMyWeiboAccessTokenListener() {

            @Override
            public void onGetMyAccessTokenListener(MyAccessToken token) {
                WaitDialog.hideDialog(UserRegisterActivity.this);

                if (null != token) {//token不为空，请求获取用户具体信息的接口
                    // The platform user becomes otherInfo in a fresh UserLoginInfo, so the login
                    // info cached by getUserInfo() carries the third-party data rather than
                    // normalInfo.
                    UserLoginInfo userLoginInfo = new UserLoginInfo();
                    userLoginInfo.otherInfo = user;
                    LoginInfo info = new LoginInfo();
                    info.token = token;
                    info.login = userLoginInfo;

                    getUserInfo(info);

                    // This toast is shown right after the info fetch starts, while it is still
                    // running; a failed fetch shows its own toast later.
                    Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.user_third_party_authorized_success), Toast.LENGTH_SHORT).show();
                } else {//token为空，提示登录失败
                    Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.user_login_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(user);
    }

    /**
     * Final step of every sign-in path here: loginInfo.token must be non-null, and on success the
     * token, the profile and loginInfo.login go to their caches before RESULT_OK is set and the
     * screen closes.
     */
    private void getUserInfo(LoginInfo loginInfo) {
        WaitDialog.showDialog(this, getResources().getString(R.string.nul_get_user_info), true);

        new TaskGetUserInfo(new TaskGetUserInfo.OnTaskGetUserInfoListener() {

            @Override
            public void onTaskGetUserInfoListener(UserInfo userInfo) {

                WaitDialog.hideDialog(UserRegisterActivity.this);

                // A null profile leaves all three caches untouched and keeps this screen open with
                // a failure toast.
                if (null != userInfo) {
                    CacheMyAccessToken cacheMyAccessToken = new CacheMyAccessToken();
                    cacheMyAccessToken.setMyAccessToken(loginInfo.token);

                    CacheUserInfo cacheUserInfo = new CacheUserInfo();
                    cacheUserInfo.setUserInfo(userInfo);

                    CacheUserLoginInfo cacheUserLoginInfo = new CacheUserLoginInfo();
                    cacheUserLoginInfo.setUserLoginInfo(loginInfo.login);


                    setResult(RESULT_OK);
                    closeSelf();
                } else {
                    Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.user_login_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(loginInfo.token.access_token);
    }

    /**
     * The result returns under RC_NORMAL_LOGIN, where RESULT_OK closes this screen too.
     */
    private void startNormalLogin() {
        Intent intent = new Intent();
        intent.setClass(this, NormalLoginActivity.class);
        startActivityForResult(intent, RC_NORMAL_LOGIN);
    }

    //微博授权回调接口
    private DorvarexSocietyHelp.OnOuathListener onOuathListener = new DorvarexSocietyHelp.OnOuathListener() {

        // Shared by the Sina and QQ buttons; both continue through loginWeibo() and
        // TaskGetMyAccessTokenWeibo, and a null user ends the flow with a toast.
        @Override
        public void onOuathListener(LoginInfoOtherPlatform user) {

            if (null != user) {
                loginWeibo(user);
            } else {//授权失败
                Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.user_no_account_info), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void startSinaLogin() {
        // A new helper is created per tap with the shared listener; the integer argument is 1 here
        // and 2 in startQQLogin().
        DorvarexSocietyHelp help = new DorvarexSocietyHelp(onOuathListener);
        help.ouath(this, 1);
    }

    private void startQQLogin() {
        DorvarexSocietyHelp help = new DorvarexSocietyHelp(onOuathListener);
        help.ouath(this, 2);
    }

    /**
     * Used by the back button, a successful normal login and a successful user info fetch, so each
     * of these exits hides the keyboard attached to the nick-name field before finish().
     */
    private void closeSelf() {
        SoftKeyboard.hide((EditText) findViewById(R.id.ur_nick_name));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the screen's buttons and also for the popup menu's buttons,
        // which register this activity as their listener.
        switch (v.getId()) {
            case R.id.left_btn://返回按钮
                closeSelf();
                break;
            case R.id.ur_upload_avatar:
                hideSoftInput();

                showAvatarPopMenu();
                break;

            case R.id.ur_commit:
                register();
                break;

            case R.id.ur_login://普通登录
                startNormalLogin();
                break;

            case R.id.ur_sina_account_login://微博账号登陆
                startSinaLogin();
                break;

            case R.id.ur_qq_account_login://qq账号登陆
                startQQLogin();
                break;

            // These ids exist only inside the popup, so mpopupWindow has been created before any
            // of them can be clicked.
            case R.id.action_sheet_btnCancel:
                mpopupWindow.dismiss();
                break;

            case R.id.action_sheet_button:
                // Both popup option buttons share the id action_sheet_button, so the tag set in
                // showAvatarPopMenu(), the id of the enclosing row, tells camera from album.
                int id = (Integer) v.getTag();
                if (R.id.action_first == id) {
                    mpopupWindow.dismiss();

                    selectAvatarFromCamera();
                } else if (R.id.action_second == id) {
                    mpopupWindow.dismiss();

                    selectAvatarFromAlbum();
                }
                break;

            default:
                break;
        }
    }

    private void hideSoftInput() {
        SoftKeyboard.hide((EditText) findViewById(R.id.ur_nick_name));
    }

    private void showAvatarPopMenu() {
        // A fresh menu view is inflated on each call, so tags, texts and listeners below are set
        // again every time.
        View view = View.inflate(getApplicationContext(),
                R.layout.action_popup_menu, null);

        RelativeLayout capture = (RelativeLayout) view
                .findViewById(R.id.action_first);
        Button button_capture = (Button) capture
                .findViewById(R.id.action_sheet_button);
        RelativeLayout album = (RelativeLayout) view
                .findViewById(R.id.action_second);
        Button button_album = (Button) album
                .findViewById(R.id.action_sheet_button);

        button_capture.setTag(R.id.action_first);
        button_album.setTag(R.id.action_second);

        button_capture.setText(R.string.cs_capture_label);
        button_album.setText(R.string.cs_choose_from_album_label);

        RelativeLayout cancel = (RelativeLayout) view
                .findViewById(R.id.action_cancle);
        Button button_cancel = (Button) cancel
                .findViewById(R.id.action_sheet_btnCancel);
        button_cancel.setText(R.string.info_cancel);

        button_capture.setOnClickListener(this);

        button_album.setOnClickListener(this);

        button_cancel.setOnClickListener(this);

        // The whole view fades in while the inner panel slides up from the bottom.
        view.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.fade_in));
        LinearLayout ll_popup = (LinearLayout) view
                .findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.push_bottom_in));
        // The window is created once and reused; later calls only swap its content view.
        if (mpopupWindow == null) {
            mpopupWindow = new PopupWindow(this);
            mpopupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
            mpopupWindow.setHeight(WindowManager.LayoutParams.FILL_PARENT);
            // A non-null background together with outside-touchable lets a touch outside the panel
            // dismiss the window.
            mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupWindow.setFocusable(true);
            mpopupWindow.setOutsideTouchable(true);
        }
        mpopupWindow.setContentView(view);
        // mAvatar serves as the anchor that supplies the window; Gravity.BOTTOM with zero offsets
        // places the full-screen popup at the bottom of it.
        mpopupWindow.showAtLocation(mAvatar, Gravity.BOTTOM, 0, 0);
        mpopupWindow.update();
    }
}
