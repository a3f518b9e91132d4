package com.veldarel.qnex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldarel.qnex.activity.LoginActivity;
import com.veldarel.qnex.activity.NavigationBarActivity;
import com.veldarel.qnex.fragment.AboutFragment;
import com.veldarel.qnex.fragment.FeedBackFragment;
import com.veldarel.qnex.fragment.PasswordFragment;
import com.veldarel.qnex.fragment.PrivacyPolicyFragment;
import com.veldarel.qnex.fragment.ProfileFragment;
import com.veldarel.qnex.fragment.ProfileTextFragment;
import com.veldarel.qnex.fragment.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class UserTest extends AppTest {

    @Before
    public void noUpdateOffered() {
        // No release, so no update offer dialog covers the screens.
        cloud.releases.clear();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private Fragment page() {
        // Null when no page is open, which the about and privacy tests use to see that a page
        // closed.
        return main.getSupportFragmentManager().findFragmentById(R.id.homeFragment);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void userPageShowsTheDetailsAndLogoutReturnsToLogin() {
        openUserTab("demo", "demo123");
        assertEquals("Dana Demo", text(R.id.textUserName));
        assertEquals("North School", text(R.id.textOrgName));
        assertEquals("dana@school.example", text(R.id.textUserEmail));
        assertEquals("5550100", text(R.id.textUserPhone));
        assertNotNull(((ImageView) main.findViewById(R.id.imagevHead)).getDrawable());

        String token = app.getAccessToken();
        click(R.id.btnUserLogout);
        confirm();
        waitFor(() -> !cloud.tokens.containsKey(token));
        assertNull(app.getUserList());
        assertTrue(main.isFinishing());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void userPageAndProfileOpenWithoutARealNameOrAvatar() {
        openUserTab("teacher", "teach123");
        // Without a real name the page falls back to the login name.
        assertEquals("teacher", text(R.id.textUserName));
        assertEquals("North School", text(R.id.textOrgName));
        click(R.id.reUserInfo);
        assertTrue(page() instanceof ProfileFragment);
    }

    @Test
    public void profileFieldsAreSentAndSaved() {
        openUserTab("demo", "demo123");
        click(R.id.reUserInfo);
        assertTrue(page() instanceof ProfileFragment);
        assertEquals("dana@school.example", text(R.id.textProfileEmail));

        click(R.id.relativeEmail);
        assertTrue(page() instanceof ProfileTextFragment);
        EditText field = main.findViewById(R.id.edtSetHint);
        field.setText("not-an-email");
        // The email check is local: its toast is there right after the click, while server replies
        // below need waitFor.
        click(R.id.textUserDone);
        assertEquals(main.getString(R.string.emaialIsError), toast());
        field.setText("dana.two@mail.school.example");
        cloud.failing.add("updateUserDetailInfo");
        click(R.id.textUserDone);
        waitFor(() -> main.getString(R.string.httpError, 500).equals(toast()));
        cloud.failing.clear();
        click(R.id.textUserDone);
        waitFor(() -> page() instanceof ProfileFragment);
        assertEquals("dana.two@mail.school.example", app.getUserDetail().getEmail());
        assertEquals("dana.two@mail.school.example", cloud.users.get("demo").email);

        click(R.id.relativeMobilePhone);
        ((EditText) main.findViewById(R.id.edtSetHint)).setText("55-01");
        click(R.id.textUserDone);
        assertEquals(main.getString(R.string.phoneIsError), toast());
    }

    @Test
    public void pickedPictureIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        openUserTab("demo", "demo123");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A crop activity is registered for the CROP intent on the picked picture, so the app
        // finds one to crop with.
        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new android.content.pm.ActivityInfo();
        cropper.activityInfo.packageName = "crop.example";
        cropper.activityInfo.name = "Crop";
        File picture = new File(app.getCacheDir(), "picked.jpg");
        writeJpeg(picture);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setDataAndType(Uri.fromFile(picture), "image/*"), cropper);
        click(R.id.reUserInfo);
        click(R.id.reUpdateHead);
        // The popup item with id traditionalChinese is the one that starts the gallery pick here.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.traditionalChinese).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Returning the picture starts the crop, told where to write through EXTRA_OUTPUT; the
        // test writes a JPEG there before returning OK.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()));
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());

        waitFor(() -> cloud.files.keySet().stream().anyMatch(p -> p.contains("head-") && !p.contains("demo"))
                && cloud.users.get("demo").userHead.contains("head-") && !cloud.users.get("demo").userHead.contains("demo"));
        assertNotNull(((ImageView) main.findViewById(R.id.imageUpdateHead)).getDrawable());

        // A second pick whose crop is cancelled must leave the count of files in the app's files
        // directory unchanged.
        int photos = app.getFilesDir().list().length;
        click(R.id.reUpdateHead);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.traditionalChinese).performClick();
        pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(photos, app.getFilesDir().list().length);
        click(R.id.reProfileBack);
        // After going back the stored user head is a local file and the user page shows an avatar.
        assertTrue(new File(app.getUserDetail().getUserHead()).isFile());
        assertNotNull(((ImageView) main.findViewById(R.id.imagevHead)).getDrawable());
    }

    private static void writeJpeg(File file) throws Exception {
        // Parent directories are made first so any path can be written; the content is a blank 40
        // by 40 bitmap saved as JPEG at quality 90.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void changePasswordRefusesBadInputAndTheNewPasswordWorks() {
        openUserTab("demo", "demo123");
        click(R.id.reUserSet);
        assertTrue(page() instanceof SettingFragment);
        click(R.id.reUpdatePassword);
        assertTrue(page() instanceof PasswordFragment);
        EditText old = main.findViewById(R.id.edtOldPassword);
        EditText fresh = main.findViewById(R.id.edtNewPassword);
        EditText again = main.findViewById(R.id.edtConfirmPassword);
        // Local checks come in order: missing old password, missing new password, then new and
        // confirm differing; each toast is there at once.
        click(R.id.textPasswordDone);
        assertEquals(main.getString(R.string.enterOldPassword), toast());
        old.setText("demo123");
        click(R.id.textPasswordDone);
        assertEquals(main.getString(R.string.enterNewPassword), toast());
        fresh.setText("new456");
        again.setText("new457");
        click(R.id.textPasswordDone);
        assertEquals(main.getString(R.string.LOGIN_ERROR_CODE1006), toast());

        old.setText("wrong");
        again.setText("new456");
        click(R.id.textPasswordDone);
        // A wrong old password is refused by the server, so its toast arrives later.
        waitFor(() -> main.getString(R.string.oldPasswordWrong).equals(toast()));

        old.setText("demo123");
        cloud.failing.add("changePassword");
        click(R.id.textPasswordDone);
        waitFor(() -> main.getString(R.string.httpError, 500).equals(toast()));
        cloud.failing.clear();
        click(R.id.textPasswordDone);
        waitFor(() -> main.getString(R.string.changePasswordSuccess).equals(toast()));
        assertEquals("new456", app.getUserList().get(0).getPassword());
        cloud.tokens.clear();
        loginAs("demo", "new456");
    }

    @Test
    public void settingsSwitchLanguageAndClearTheWebCache() throws Exception {
        openUserTab("demo", "demo123");
        File cached = new File(app.getWebCacheDir(), "page.html");
        cached.getParentFile().mkdirs();
        // A file is put in the web cache first so clearing can be seen deleting it.
        assertTrue(cached.createNewFile());
        click(R.id.reUserSet);
        click(R.id.reClearCache);
        confirm();
        waitFor(() -> !cached.exists());
        assertEquals(main.getString(R.string.done), toast());

        click(R.id.updateLanguage);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.traditionalChinese).performClick();
        // Choosing traditional Chinese stores zhTW, finishes main and reopens the navigation
        // activity, whose texts and equipment web view URL, with languageType=ft, follow the new
        // language.
        assertEquals("zhTW", app.getLanguageType());
        assertTrue(main.isFinishing());
        NavigationBarActivity chinese = next(main, NavigationBarActivity.class);
        assertEquals("設備", ((TextView) chinese.findViewById(R.id.textEquipment)).getText().toString());
        assertTrue(url(chinese.findViewById(R.id.wbvEquipment)).contains("&languageType=ft&"));
    }

    @Test
    public void feedbackChecksTheEmailCountsTheTextAndIsSent() {
        openUserTab("demo", "demo123");
        click(R.id.reFeedBack);
        assertTrue(page() instanceof FeedBackFragment);
        EditText email = main.findViewById(R.id.edtFbEmailHint);
        EditText info = main.findViewById(R.id.edtFbInfoHint);
        assertEquals("dana@school.example", email.getText().toString());
        email.setText("nobody");
        info.setText("The projector in room 101 flickers.");
        // The counter shows the text's length against 300: the sample sentence has 35 characters,
        // giving 35/300.
        assertEquals("35/300", text(R.id.textFbInfoNum));
        click(R.id.textUserDone);
        assertEquals(main.getString(R.string.emaialIsError), toast());
        email.setText("dana.demo@mail.school.example");
        cloud.failing.add("insertFeedback");
        click(R.id.textUserDone);
        waitFor(() -> main.getString(R.string.httpError, 500).equals(toast()));
        cloud.failing.clear();
        click(R.id.textUserDone);
        waitFor(() -> main.getString(R.string.fb_success).equals(toast()));
        assertEquals("The projector in room 101 flickers.", cloud.feedback.get(0).get("fbInfo").getAsString());
        assertFalse(page() instanceof FeedBackFragment);
    }

    @Test
    public void aboutAndPrivacyPolicyOpenAndClose() {
        openUserTab("demo", "demo123");
        click(R.id.reUserAbout);
        assertTrue(page() instanceof AboutFragment);
        assertEquals(main.getString(R.string.version, "1.0"), text(R.id.textAboutVersion));
        click(R.id.reAboutBack);
        // The about page closes with its back control; the privacy page closes with the system
        // back, after which the logout button is visible again.
        assertNull(page());
        click(R.id.reUserPriPol);
        assertTrue(page() instanceof PrivacyPolicyFragment);
        main.onBackPressed();
        idle();
        assertNull(page());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnUserLogout).getVisibility());
    }
}
