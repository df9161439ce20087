/*
 * Drives the two ways into recording, with the stub server base. One is the main menu's third tab,
 * whose sheet must be confirmed and permissions granted before AlivcSvideoRecordActivity starts.
 * The other is CreateNewVideoActivity's dialog, which starts the recorder and finishes. Started
 * activities are read from the activity shadow, and each getNextStartedActivity call consumes one
 * entry. The null read before the sheet is tapped shows that the tab alone starts nothing.
 */
package com.galrifen.mastivideo.Main_Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.base.R;
import com.aliyun.svideo.common.utils.PermissionUtils;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.galrifen.mastivideo.Video_Recording.CreateScreens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.fragment.MainTabsFragment;
import testsupport.StubServerTest;

/** The create tab and CreateNewVideoActivity's create prompt open the recorder stand-in. */
public class CreateEntryJobsTest extends StubServerTest {

    @Test
    public void createTabAsksForThePermissionsThenOpensTheRecorder() {
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Tab index 2 is the create tab; the click goes to its custom view, and tabLayout is read
        // statically from MainTabsFragment.
        MainTabsFragment.tabLayout.getTabAt(2).getCustomView().performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        CreateScreens.sheetView(main.mainTabsFragment.getChildFragmentManager(), R.id.txt_apply).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(PermissionUtils.PERMISSION_CAMERA), List.of(asked.requestedPermissions));
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions); // the user allows them
        // Granting in the shadow and then calling the result method by hand stands for the system
        // dialog. The results array is four zeros, each equal to PERMISSION_GRANTED.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[4]);

        assertEquals(AlivcSvideoRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The Drafts folder under the cache dir exists once the recorder has been reached.
        assertTrue(new File(Constants.SDCardConstants.getCacheDir(main) + "/Drafts").isDirectory());
    }

    @Test
    public void createTabWithCameraAndMicButNoStorageAsksForStorage() {
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Even with camera and microphone already granted, the tab starts nothing and the sheet
        // still appears, since storage has not been granted.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainTabsFragment.tabLayout.getTabAt(2).getCustomView().performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(CreateScreens.sheetView(main.mainTabsFragment.getChildFragmentManager(), R.id.txt_apply));
    }

    @Test
    public void createPromptOpensTheRecorderAndCloses() {
        CreateNewVideoActivity prompt = Robolectric.buildActivity(CreateNewVideoActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.create_video).performClick();
        assertEquals(AlivcSvideoRecordActivity.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prompt.isFinishing());
    }
}
