/*
 * Screen for writing a leave message: three text fields (content, name, contact) and an optional
 * photo. When it is started with a LeaveMessageInfo extra, the fields and image are filled from
 * it. Tapping the image opens a bottom popup that offers the camera or the album, and both results
 * go through SystemCameraUtil. A result with request code RC_CROP_AVATAR that carries a bitmap is
 * shown and written to a fixed cache file. Submit checks the fields in order, attaches that file
 * only if it was saved on this screen, and sends the message through TaskLeaveMessages while a
 * wait dialog is showing.
 */
package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.LeaveMessageInfo;
import com.dorvarex.task.TaskLeaveMessages;
import com.dorvarex.ui.view.ToastHome;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.SoftKeyboard;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dorvarex.util.SystemCameraUtil;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveMessagesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This field has the same name as the type, so every WaitDialog.showDialog/hideDialog call in
     * this class resolves to this one static instance, which all instances of the activity share.
     */
    static WaitDialog WaitDialog = new WaitDialog();

    public static final String BUNDLE_NAME = "bookingrec";
    /**
     * This request code is public, unlike the others. onActivityResult treats a result with this
     * code as a crop result and reads its bitmap from the "data" extra.
     */
    public static final int RC_CROP_AVATAR = 3;
    private static final int RC_SELECT_AVATAR_FROM_ALBUM = 1;
    private static final int RC_SELECT_AVATAR_FROM_CAMERA = 2;
    private static final int RC_NORMAL_LOGIN = 4;

    /**
     * The photo path is the cache directory for this relative path plus the file name, which
     * carries its own leading slash. Each save overwrites the same file.
     */
    private static String CACHE_AVATAR_DIR = "dorvarex/cache/temp";
    private static String CACHE_AVATAR_FILE = "/temp_leave_message.png";

    private PopupWindow mpopupWindow;
    private LeaveMessageInfo leaveMessageInfo;
    private ImageView imageView;
    /** Set once a photo cropped on this screen was saved to the cache file, which submit then attaches. */
    private boolean mPhotoSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_messages);

        // This is null when the screen is opened without the extra, and initView then treats the
        // message as new.
        leaveMessageInfo = getIntent().getParcelableExtra(BUNDLE_NAME);

        initView();
    }

    private void initView() {
        // 控制top_bar显示并且定义事件
        boolean isNew = false;
        // isNew is passed only to TopViewUtil. In the prefill branch, a null photo becomes an
        // empty URL so ImageUtil never receives null.
        if (leaveMessageInfo == null) {
            isNew = true;
        } else {
            EditText content = (EditText) findViewById(R.id.content);
            content.setText(leaveMessageInfo.content);
            EditText realname = (EditText) findViewById(R.id.realname);
            realname.setText(leaveMessageInfo.realname);
            EditText contact = (EditText) findViewById(R.id.contact);
            contact.setText(leaveMessageInfo.contact_info);

            imageView = (ImageView) findViewById(R.id.imageView);

            String imageUrl = "";
            if(leaveMessageInfo.photo!=null) {
                imageUrl = leaveMessageInfo.photo;
            }
            ImageUtil.setItemImageView(imageView, imageUrl, 0, ImageScaleType.EXACTLY);
        }

        LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
        // theme_style picks which top bar layout id gets configured. Any other value falls back to
        // the default layout_topbar.
        if (MyApplication.getInstance().theme_style == 803) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, R.string.leave_message_title, true, isNew);
        } else if (MyApplication.getInstance().theme_style == 802) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, R.string.leave_message_title, true, isNew);
        } else {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, R.string.leave_message_title, true, isNew);
        }
        // Only the first visible bar is wired up, and the break stops the loop there. Its child 0
        // is cast to the back ImageView and child 1 is used as the send view, so the layout must
        // keep that child order.
        for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
            RelativeLayout topbar = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
            if (topbar.getVisibility() == View.GONE) {
                continue;
            }
            ImageView backBtn = (ImageView) topbar.getChildAt(0);
            View sendBtn = topbar.getChildAt(1);
            TopViewUtil.processingGrandson(topbar, backBtn, sendBtn, "back_btn", "send_btn");
            backBtn.setOnClickListener(this);
            sendBtn.setOnClickListener(this);
            break;
        }

        // Others
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {  // 头像
            @Override
            public void onClick(View v) {
                showPopMenu();
            }
        });
    }

    /**
     * 弹出选择框 选项
     */
    private void showPopMenu() {

        // A new content view is inflated on every call, but the PopupWindow itself is created once
        // and reused, so its size and touch settings are applied a single time.
        View view = View.inflate(getApplicationContext(), R.layout.action_popup_menu, null);

        RelativeLayout abs_rl_first = (RelativeLayout) view.findViewById(R.id.action_first);
        Button btn_first = (Button) abs_rl_first.findViewById(R.id.action_sheet_button);
        RelativeLayout abs_rl_second = (RelativeLayout) view.findViewById(R.id.action_second);
        Button btn_second = (Button) abs_rl_second.findViewById(R.id.action_sheet_button);
        // Both option buttons share the id action_sheet_button, so the id of their container is
        // stored as the tag. onClick reads that tag to tell camera from album.
        btn_first.setTag(R.id.action_first);
        btn_second.setTag(R.id.action_second);

        btn_first.setText(R.string.cs_capture_label);
        btn_second.setText(R.string.cs_choose_from_album_label);

        RelativeLayout abs_rl_cancel = (RelativeLayout) view.findViewById(R.id.action_cancle);
        Button btn_cancel = (Button) abs_rl_cancel.findViewById(R.id.action_sheet_btnCancel);
        btn_cancel.setText(R.string.info_cancel);

        btn_first.setOnClickListener(this);
        btn_second.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        view.startAnimation(anim);

        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));

        if (mpopupWindow == null) {
            mpopupWindow = new PopupWindow(this);
            mpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            /** 点击其他地方消失 **/
            mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupWindow.setFocusable(true);
            mpopupWindow.setOutsideTouchable(true);
        }

        mpopupWindow.setContentView(view);
        // The popup fills the screen and is anchored at the bottom of the R.id.main view, so the
        // layout must contain that view.
        mpopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
        mpopupWindow.update();
    }

    private void closeSelf() {
        // 关闭输入法
        SoftKeyboard.hide((EditText) findViewById(R.id.content));
        // 结束自己
        finish();
    }

    /**
     * 调用相册选择头像
     */
    private void selectAvatarFromAlbum() {
        // The chooser wraps the pick intent with a null title, so the user can pick any app that
        // handles image picks.
        Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        startActivityForResult(wrapperIntent, RC_SELECT_AVATAR_FROM_ALBUM);
    }

    /**
     * 调用系统拍照选择头像
     */
    private void selectAvatarFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, RC_SELECT_AVATAR_FROM_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result of any kind is ignored, including a cancelled crop, so the
        // shown image and mPhotoSaved stay as they were.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == RC_SELECT_AVATAR_FROM_ALBUM) {
            // The album and camera results are handled the same way, with identical arguments to
            // SystemCameraUtil.
            SystemCameraUtil.cameraPicsProcesser(data, this, true);
        } else if (requestCode == RC_SELECT_AVATAR_FROM_CAMERA) {
            SystemCameraUtil.cameraPicsProcesser(data, this, true);
        } else if (requestCode == RC_CROP_AVATAR) {
            // 截图完成
            Bitmap avatarBitmap = data.getParcelableExtra("data");

            // A crop result without a bitmap also leaves the current state unchanged.
            if (avatarBitmap == null) return;

            // 显示图片
            imageView.setBackgroundDrawable(new BitmapDrawable(avatarBitmap));

            // If the write fails, this resets the flag to false even when an earlier save
            // succeeded, so submit never attaches a file from a failed write.
            mPhotoSaved = saveAvatarToFile(getApplicationContext(), avatarBitmap);
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean saveAvatarToFile(Context context, Bitmap avatar) {
        try {
            File cacheDir = StorageUtils.getOwnCacheDirectory(context, CACHE_AVATAR_DIR);
            File file = new File(cacheDir.getPath() + CACHE_AVATAR_FILE);
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                avatar.compress(Bitmap.CompressFormat.PNG, 85, fOut);

                fOut.flush();
            } finally {
                fOut.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the top bar buttons, the popup's option and cancel buttons, and the
        // image.
        switch (v.getId()) {
            case R.id.action_sheet_btnCancel: {  // 选择框取消按钮
                // mpopupWindow is non-null here, because the cancel button only exists inside a
                // popup that showPopMenu has already created.
                mpopupWindow.dismiss();
                break;
            }
            case R.id.action_sheet_button: {  // 选择框选项按钮
                // The tag is the boxed container id that showPopMenu stored, so the int cast
                // succeeds for both option buttons.
                int id = (int) v.getTag();
                // 对用户点击了那个来源做了判断
                if (R.id.action_first == id) {
                    mpopupWindow.dismiss();
                    selectAvatarFromCamera();
                } else if (R.id.action_second == id) {
                    mpopupWindow.dismiss();
                    selectAvatarFromAlbum();
                }
                break;
            }
            case R.id.imageView:    // 头像
                showPopMenu();
                break;
            case R.id.left_btn:     // 返回键
                closeSelf();
                break;
            case R.id.right_btn: {  // 提交按钮
                // This builds a new local object that shadows the field, so only what is currently
                // in the fields and the newly saved photo is sent, not the prefilled object.
                // Fields are checked in order: content, name, contact. The first empty one shows a
                // toast, takes focus and stops the submit. Only the exact empty string counts as
                // missing, so text made of spaces passes.
                LeaveMessageInfo leaveMessageInfo = new LeaveMessageInfo();

                EditText content = (EditText) findViewById(R.id.content);
                leaveMessageInfo.content = content.getText().toString();
                if (content.getText().toString().equals("")){
                    Toast.makeText(this, "留言未填写！", Toast.LENGTH_LONG).show();
                    content.requestFocus();
                    break;
                }
                EditText realname = (EditText) findViewById(R.id.realname);
                leaveMessageInfo.realname = realname.getText().toString();
                if (realname.getText().toString().equals("")){
                    Toast.makeText(this, "姓名未填写！", Toast.LENGTH_LONG).show();
                    realname.requestFocus();
                    break;
                }
                EditText contact = (EditText) findViewById(R.id.contact);
                leaveMessageInfo.contact_info = contact.getText().toString();
                if (contact.getText().toString().equals("")){
                    Toast.makeText(this, "联系方式未填写！", Toast.LENGTH_LONG).show();
                    contact.requestFocus();
                    break;
                }

                // The fixed cache file written by saveAvatarToFile goes only with a photo saved on
                // this screen; one left over from an earlier message stays behind.
                File cacheDir = StorageUtils.getOwnCacheDirectory(this, CACHE_AVATAR_DIR);
                File file = new File(cacheDir.getPath() + CACHE_AVATAR_FILE);
                // Example: a photo cropped and saved, then a second crop whose save fails, leaves
                // the flag false, so the message goes without a picture.
                leaveMessageInfo.pics = mPhotoSaved ? file : null;
                // 提交留言到服务器
                WaitDialog.showDialog(this, "正在提交留言信息...", false);
                // The callback hides the dialog after the try/catch. It therefore still runs when
                // getString throws, and on success it runs after finish() has already been
                // requested.
                new TaskLeaveMessages(new TaskLeaveMessages.OnTaskLeaveMessagesListener() {
                    @Override
                    public void onFinish(JSONObject info) {
                        try {
                            // No reply, or an "error" key, marks failure. An error's text is prefixed
                            // to the failure message, and the activity stays open so the user can retry.
                            if (info == null) {
                                // A null reply goes to the app's shared HTTP error toast, and the
                                // screen stays open.
                                ToastHome.errorHttp();
                            } else if (info.has("error")) {
                                Toast.makeText(LeaveMessagesActivity.this, info.getString("error") + "留言失败...", Toast.LENGTH_LONG).show();
                            } else{
                                Toast.makeText(LeaveMessagesActivity.this, "留言提交成功...", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        WaitDialog.hideDialog(LeaveMessagesActivity.this);
                    }
                }).execute(leaveMessageInfo);
                break;
            }
        }
    }

}
