/*
 * Exercises live streaming: the room list opened from the user tab, the streaming activity built
 * directly with an RTMP address and room name, its controls, the settings round trip, and the
 * audio and video filters on their own. openStream registers camera info and keeps the activity
 * controller so tests can drive its lifecycle, while client reads the activity's private RESClient
 * by reflection so assertions see what the controls changed. click idles the main looper after
 * each press.
 */
package com.veldarel.qnex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldarel.qnex.activity.BaseStreamingActivity;
import com.veldarel.qnex.activity.livestreaming.LiveStreamingSettingActivity;
import com.veldarel.qnex.audiofilter.SetVolumeAudioFilter;
import com.veldarel.qnex.softfilter.SkinBlurFilterSoft;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import me.lake.librestreaming.client.RESClient;

public class StreamTest extends AppTest {

    private BaseStreamingActivity stream;
    /**
     * Kept so a test can pause, stop, resume or destroy the streaming activity it built.
     */
    private ActivityController<BaseStreamingActivity> controller;

    @Before
    public void noUpdateOffered() {
        cloud.releases.clear();
    }

    private RecyclerView openRooms() {
        openUserTab("demo", "demo123");
        main.findViewById(R.id.live_streaming).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.recy_live_room_list);
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    private BaseStreamingActivity openStream(String address) {
        // Both facings get a CameraInfo with orientation 90, so the activity finds a back and a
        // front camera under Robolectric; the swap test relies on the front one.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        Intent intent = new Intent(app, BaseStreamingActivity.class)
                .putExtra("rtmpaddr", address).putExtra("roomName", "Hall stream");
        controller = Robolectric.buildActivity(BaseStreamingActivity.class, intent).setup();
        stream = controller.get();
        return stream;
    }

    private RESClient client() {
        try {
            // resClient is private, so it is read by reflection; a missing field becomes an
            // AssertionError that fails the test.
            java.lang.reflect.Field field = BaseStreamingActivity.class.getDeclaredField("resClient");
            field.setAccessible(true);
            return (RESClient) field.get(stream);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private int icon(int id) {
        // Icon states such as on and off are compared by the resource id the drawable was created
        // from.
        return shadowOf(((ImageView) stream.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        stream.findViewById(id).performClick();
        idle();
    }

    private String timer() {
        return ((TextView) stream.findViewById(R.id.tv_timer)).getText().toString();
    }

    @Test
    public void roomListShowsBusyRoomsDarkAndOpensAFreeRoomOnceAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = openRooms();
        View hall = list.getChildAt(0);
        View gym = list.getChildAt(1);
        assertEquals("Hall stream", ((TextView) hall.findViewById(R.id.room_name)).getText().toString());
        // ll_ishow is gone for the free hall room and visible on the busy gym room, which also
        // gets the dark background.
        assertEquals(View.GONE, hall.findViewById(R.id.ll_ishow).getVisibility());
        assertEquals(View.VISIBLE, gym.findViewById(R.id.ll_ishow).getVisibility());
        assertEquals(R.drawable.dark_live_room_list, shadowOf(gym.getBackground()).getCreatedFromResId());

        // Clicking the busy room starts nothing; the free room opens the streaming activity with
        // its RTMP address.
        gym.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        hall.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseStreamingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("rtmp://127.0.0.1:1935/live/hall", open.getStringExtra("rtmpaddr"));
    }

    @Test
    public void roomListAsksForPermissionsFirst() {
        RecyclerView list = openRooms();
        // The access token must not appear in any log line recorded while the rooms load.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(line -> line.msg.contains(app.getAccessToken())));
        list.getChildAt(0).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        // Without permissions the click only starts the permission request, and no streaming
        // activity follows.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void startCountsDownStreamsAndStopResetsTheTimer() throws Exception {
        openStream("rtmp://127.0.0.1:1935/live/hall");
        click(R.id.btn_toggle);
        TextView count = stream.findViewById(R.id.tx_numbercount);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The toggle first shows a countdown from 4 and disables settings; streaming begins once
        // the countdown is gone.
        assertEquals("4", count.getText().toString());
        assertEquals(R.mipmap.icon_setting_disable, icon(R.id.image_setting));
        waitFor(() -> client().isStreaming());
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(R.mipmap.icon_stop, icon(R.id.btn_toggle));
        waitFor(() -> "00:00:02".equals(timer()));
        // Going through pause, stop, start and resume must neither stop nor reset the timer: it
        // runs on from 00:00:02 to 00:00:04.
        controller.pause().stop().start().resume();
        waitFor(() -> "00:00:04".equals(timer()));

        click(R.id.image_setting);
        assertNull(shadowOf(stream).getNextStartedActivity());

        click(R.id.btn_toggle);
        assertFalse(client().isStreaming());
        assertEquals(R.mipmap.icon_start, icon(R.id.btn_toggle));
        // Stopping turns the client off, restores the start icon and returns the timer to
        // 00:00:00.
        waitFor(() -> "00:00:00".equals(timer()));

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A next scheduled task time of zero after destroy and 5 s of looper time means nothing is
        // left ticking on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void malformedAddressShowsTheErrorDialog() throws Exception {
        // An http address instead of rtmp makes the start fail with the error_live dialog and
        // leaves the client idle.
        openStream("http://127.0.0.1/live");
        click(R.id.btn_toggle);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(stream.getString(R.string.error_live), message.getText().toString());
        assertFalse(client().isStreaming());
    }

    @Test
    public void controlsSwitchTheirIconsAndReachTheClient() throws Exception {
        openStream("rtmp://127.0.0.1:1935/live/hall");
        RESClient client = client();
        click(R.id.btn_swap);
        assertTrue(client.isFrontCamera());
        click(R.id.btn_flash);
        assertEquals(R.mipmap.icon_shangguangden_on, icon(R.id.btn_flash));
        assertTrue(client.isFlashLightOn());
        click(R.id.image_meiyan);
        assertEquals(R.mipmap.icon_meiyan_on, icon(R.id.image_meiyan));
        assertTrue(client.acquireSoftVideoFilter() instanceof SkinBlurFilterSoft);
        click(R.id.image_meiyan);
        assertNull(client.acquireSoftVideoFilter());

        // pcm is one little-endian 16-bit sample of 100. Muted, the filter writes zeros; unmuted
        // it writes 700, seven times 100, as low byte 0xBC and high byte 2.
        byte[] pcm = {100, 0};
        byte[] out = new byte[2];
        click(R.id.maikefeng);
        assertEquals(R.mipmap.icon_microphone_off, icon(R.id.maikefeng));
        client.acquireSoftAudioFilter().onFrame(pcm, out, 0, 0);
        assertArrayEquals(new byte[]{0, 0}, out);
        click(R.id.maikefeng);
        client.acquireSoftAudioFilter().onFrame(pcm, out, 0, 0);
        assertArrayEquals(new byte[]{(byte) 700, 700 >> 8}, out);

        ((SeekBar) stream.findViewById(R.id.sb_zoom)).setProgress(50);
        assertEquals(0.5f, client.getZoomPercent(), 0.001f);
    }

    @Test
    public void settingsChangeResolutionAndRateAndReopenStreaming() throws Exception {
        openStream("rtmp://127.0.0.1:1935/live/hall");
        click(R.id.image_setting);
        Intent open = shadowOf(stream).getNextStartedActivity();
        // Opening settings finishes the streaming activity; settings start at 1280*720 and 15fps
        // with the room name carried over.
        assertTrue(stream.isFinishing());
        LiveStreamingSettingActivity settings =
                Robolectric.buildActivity(LiveStreamingSettingActivity.class, open).setup().get();
        assertEquals("1280*720", ((TextView) settings.findViewById(R.id.tx_resolution)).getText().toString());
        assertEquals("15fps", ((TextView) settings.findViewById(R.id.tx_rate)).getText().toString());
        assertEquals("Hall stream", ((TextView) settings.findViewById(R.id.tx_room_name)).getText().toString());

        settings.findViewById(R.id.setting_resolution).performClick();
        idle();
        // Each setting opens a popup window whose item is picked from its content view: tx_1080
        // for resolution, tx30 for rate.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tx_1080).performClick();
        settings.findViewById(R.id.setting_rate).performClick();
        idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tx30).performClick();
        assertEquals("30fps", ((TextView) settings.findViewById(R.id.tx_rate)).getText().toString());
        settings.findViewById(R.id.reliveBack).performClick();
        idle();

        // Going back starts a fresh streaming activity whose client must use the chosen 1920 by
        // 1080 size.
        Intent back = shadowOf(settings).getNextStartedActivity();
        stream = Robolectric.buildActivity(BaseStreamingActivity.class, back).setup().get();
        assertEquals(1920, client().getVideoSize().getWidth());
        assertEquals(1080, client().getVideoSize().getHeight());
    }

    @Test
    public void filtersScaleTheSoundAndSmoothThePicture() {
        SetVolumeAudioFilter volume = new SetVolumeAudioFilter();
        // Bytes 0x10 0x27 are the sample 10000; times 7 gives 70000, above 32767, so the output
        // clamps to 0x7FFF. Bytes 0xF0 0xD8 are -10000, giving -70000, clamped to -32768, bytes
        // 0x00 0x80.
        volume.setVolumeScale(7.0f);
        byte[] loud = new byte[2];
        volume.onFrame(new byte[]{(byte) 0x10, (byte) 0x27}, loud, 0, 0);
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0x7f}, loud);
        volume.onFrame(new byte[]{(byte) 0xf0, (byte) 0xd8}, loud, 0, 0);
        assertArrayEquals(new byte[]{0, (byte) 0x80}, loud);

        SkinBlurFilterSoft blur = new SkinBlurFilterSoft(app);
        // After onInit(5, 1) the first five bytes 0, 0, 250, 0, 0 come out as 83, 62, 50, 62, 83,
        // while the last two stay 77.
        blur.onInit(5, 1);
        byte[] frame = {0, 0, (byte) 250, 0, 0, 77, 77};
        byte[] smooth = new byte[frame.length];
        blur.onFrame(frame, smooth, 0, 0);
        assertArrayEquals(new byte[]{83, 62, 50, 62, 83, 77, 77}, smooth);
    }
}
