/*
 * Shows five permission rows (storage, camera, pop-up window, show on lock screen, auto start) and
 * logs analytics events about how the first three change. Each row's switch is set from the
 * permission's own check whenever the row is bound, and onResume rebinds every row. Tapping a row
 * may record a pending request code in a static field, then calls the permission's grant. When the
 * screen comes back after a pause with a code pending, onResume compares the current states with
 * three remembered flags. It logs a granted or denied outcome for the requested permission and a
 * turn-on or turn-off change for the other two.
 */
package com.live.screen.locker.wallpaper.applock.permission;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.stats.EventLogger;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.live.screen.locker.wallpaper.applock.permission.special.AutoStartPermission;
import com.live.screen.locker.wallpaper.applock.permission.special.BasePermission;
import com.live.screen.locker.wallpaper.applock.permission.special.CameraPermission;
import com.live.screen.locker.wallpaper.applock.permission.special.LockScreenPermission;
import com.live.screen.locker.wallpaper.applock.permission.special.OverlayPermission;
import com.live.screen.locker.wallpaper.applock.permission.special.StoragePermission;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PermissionListActivity extends AppCompatActivity {

    // Request started from this screen: 1 = camera, 2 = storage, 3 = pop-up window, 0 = none
    private static int pendingPermissionRequest = 0;

    /**
     * Created once in onCreate; the null check in onResume guards against it being missing.
     */
    private PermissionAdapter permissionAdapter;
    /**
     * Set in onPause and cleared at the end of onResume, so the comparison branch in onResume runs
     * only on a resume that follows a pause.
     */
    private boolean paused = false;
    /**
     * The three granted flags hold the states last seen by this screen, so onResume can tell a
     * change from a state that stayed the same.
     */
    private boolean storageGranted = false;
    private boolean cameraGranted = false;
    private boolean popupGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The row order is the list order from buildPermissionItems, and it is fixed once the
        // adapter is created.
        setContentView(R.layout.activity_permission_list);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.permission_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        permissionAdapter = new PermissionAdapter(buildPermissionItems());
        recyclerView.setAdapter(permissionAdapter);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cancel call is wrapped so that any exception from the notification service is only
        // printed and the screen still opens.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Only the notification with this id is cancelled, whatever its tag was.
            notificationManager.cancel(4352);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StatsHelper.onEvent(PermissionListActivity.this, "Page", "PermissionListActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (permissionAdapter != null) {
            // Rebinding every row refreshes each switch from a fresh checkPermission call, so
            // grants changed outside this screen show up.
            permissionAdapter.notifyDataSetChanged();
        }


        // Example: a row tap sets the code to 1 and leaves the screen. onPause sets paused, and on
        // return the camera block logs RequestCamera_Granted or RequestCamera_Denied. Storage and
        // pop-up only log if their state differs from the remembered flag.
        if (paused && pendingPermissionRequest != 0) {
            // For the requested permission the outcome is logged whether or not its state changed.
            if (pendingPermissionRequest == 1) {
                if (CameraPermission.isCameraPermissionGranted(this)) {
                    cameraGranted = true;
                    EventLogger.logEvent(this,
                            "RequestCamera_Granted_PermissionActivity");
                } else {
                    cameraGranted = false;
                    EventLogger.logEvent(this,
                            "RequestCamera_Denied_PermissionActivity");
                }
            } else {
                // For a permission that was not requested, an event is logged only on a change:
                // off to on logs UserAutoTurnOn, on to off logs UserAutoTurnOff.
                if (CameraPermission.isCameraPermissionGranted(this)) {
                    if (!cameraGranted) {
                        EventLogger.logEvent(this,
                                "PermissionCamera_UserAutoTurnOn_PermissionActivity");
                    }

                    cameraGranted = true;
                } else {
                    if (cameraGranted) {
                        EventLogger.logEvent(this,
                                "PermissionCamera_UserAutoTurnOff_PermissionActivity");
                    }
                    cameraGranted = false;
                }
            }

            if (pendingPermissionRequest == 2) {
                if (StoragePermission.isStorageGranted(this)) {
                    EventLogger.logEvent(this,
                            "RequestStorage_Granted_PermissionActivity");
                    storageGranted = true;
                } else {
                    EventLogger.logEvent(this,
                            "RequestStorage_Denied_PermissionActivity");
                    storageGranted = false;
                }
            } else {
                if (StoragePermission.isStorageGranted(this)) {
                    if (!storageGranted) {
                        EventLogger.logEvent(this,
                                "PermissionStorage_UserAutoTurnOn_PermissionActivity");
                    }

                    storageGranted = true;
                } else {
                    if (storageGranted) {
                        EventLogger.logEvent(this,
                                "PermissionStorage_UserAutoTurnOff_PermissionActivity");
                    }
                    storageGranted = false;
                }
            }

            if (pendingPermissionRequest == 3) {
                if (OverlayPermission.isOverlayGranted(this)) {
                    EventLogger.logEvent(this,
                            "RequestPopUpWindow_Granted_PermissionActivity");
                    popupGranted = true;
                } else {
                    EventLogger.logEvent(this,
                            "RequestPopUpWindow_Denied_PermissionActivity");
                    popupGranted = false;
                }
            } else {
                if (OverlayPermission.isOverlayGranted(this)) {
                    if (!popupGranted) {
                        EventLogger.logEvent(this,
                                "PermissionPopUpWindow_UserAutoTurnOn_PermissionActivity");

                    }
                    popupGranted = true;
                } else {
                    if (popupGranted) {
                        EventLogger.logEvent(this,
                                "PermissionPopUpWindow_UserAutoTurnOff_PermissionActivity");
                    }
                    popupGranted = false;
                }

            }
        } else {
            // With no pending request, the flags are resynced without logging, so changes made
            // while nothing was pending are never reported.
            cameraGranted = CameraPermission.isCameraPermissionGranted(this);
            storageGranted = StoragePermission.isStorageGranted(this);
            popupGranted = OverlayPermission.isOverlayGranted(this);
        }

        paused = false;
        // Resetting here means each pending request is judged on exactly one resume.
        pendingPermissionRequest = 0;

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        MobclickAgent.onPause(this);
    }

    /**
     * Builds the rows in display order and sets the starting values of the three flags that
     * onResume later compares against.
     */
    private List<BasePermission> buildPermissionItems() {
        List<BasePermission> permissions = new ArrayList<>();
        Resources resources = getResources();
        StoragePermission storagePermission = new StoragePermission(resources.getString(R.string.pms_storage),
                resources.getString(R.string.pms_storage_des),
                R.mipmap.icon_permission_storage);
        if (storagePermission.checkPermission(this)) {
            storageGranted = true;
        } else {
            storageGranted = false;
        }
        permissions.add(storagePermission);

        CameraPermission cameraPermission = new CameraPermission(resources.getString(R.string.pms_camera),
                resources.getString(R.string.pms_camera_des),
                R.mipmap.icon_permission_camera);
        if (cameraPermission.checkPermission(this)) {
            cameraGranted = true;
        } else {
            cameraGranted = false;
        }
        permissions.add(cameraPermission);

        OverlayPermission overlayPermission = new OverlayPermission(resources.getString(R.string.pms_popup_window),
                resources.getString(R.string.pms_popup_window_des),
                R.mipmap.icon_permission_popup_window);

        // The pop-up flag comes from the static overlay check, the same check onResume and the
        // click handler use for this permission.
        if (OverlayPermission.isOverlayGranted(this)) {
            popupGranted = true;
        } else {
            popupGranted = false;
        }

        permissions.add(overlayPermission);

        // Lock screen and auto start have no flag, so onResume never logs anything for them.
        permissions.add(new LockScreenPermission(resources.getString(R.string.pms_show_on_lock_screen),
                resources.getString(R.string.pms_show_on_lock_screen_des),
                R.mipmap.icon_permission_screen));

        permissions.add(new AutoStartPermission(resources.getString(R.string.pms_auto_start),
                resources.getString(R.string.pms_auto_start_des),
                R.mipmap.icon_permission_auto));

        return permissions;
    }

    /**
     * The adapter binds BasePermission items to the item layout, reading title, HTML description,
     * icon and current state from each item.
     */
    class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

        List<BasePermission> items;

        public PermissionAdapter(List<BasePermission> items) {
            this.items = items;
        }

        @Override
        public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PermissionViewHolder(LayoutInflater.from(PermissionListActivity.this).inflate(R.layout.item_request_permission, parent, false));
        }

        @Override
        public void onBindViewHolder(PermissionViewHolder holder, int position) {
            BasePermission permission = items.get(position);
            holder.titleView.setText(permission.getTitle());
            // The description is parsed as HTML, so markup in the string resource is rendered
            // rather than shown as text.
            holder.descriptionView.setText(Html.fromHtml(permission.getDescription()));
            holder.iconView.setBackgroundResource(permission.getIconRes());

            // The selected state is read from checkPermission each time a row is bound, not from
            // the activity's flags.
            if (permission.checkPermission(PermissionListActivity.this)) {
                holder.settingView.setSelected(true);
            } else {
                holder.settingView.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, giving zero rows.
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        class PermissionViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView descriptionView;
            View iconView;
            View settingView;

            PermissionViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.pms_title);
                descriptionView = (TextView) itemView.findViewById(R.id.pms_des);
                iconView = itemView.findViewById(R.id.permission_icon);
                settingView = itemView.findViewById(R.id.set_icon);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click handler sets a pending code only when the tapped permission is
                        // not yet granted, then calls grant for every row type.
                        if (items != null) {
                            int position = getAdapterPosition();
                            // getAdapterPosition can return -1 while the list is being laid out,
                            // so the bounds check drops such clicks.
                            if (position >= 0 && position < items.size()) {
                                BasePermission basePermission = items.get(getAdapterPosition());
                                if (basePermission != null) {
                                    if (basePermission instanceof CameraPermission) {
                                        if (!basePermission.checkPermission(PermissionListActivity.this)) {
                                            // With camera already granted no code is set, so the
                                            // next resume only resyncs the flags without logging a
                                            // request outcome.
                                            pendingPermissionRequest = 1;
                                            EventLogger.logEvent(PermissionListActivity.this, "RequestCamera_PermissionActivity");
                                        }

                                    } else if (basePermission instanceof StoragePermission) {
                                        if (!basePermission.checkPermission(PermissionListActivity.this)) {
                                            pendingPermissionRequest = 2;
                                            EventLogger.logEvent(PermissionListActivity.this, "RequestStorage_PermissionActivity");
                                        }

                                    } else if (basePermission instanceof OverlayPermission) {
                                        if (!OverlayPermission.isOverlayGranted(PermissionListActivity.this)) {
                                            pendingPermissionRequest = 3;
                                            EventLogger.logEvent(PermissionListActivity.this, "RequestPopUpWindow_PermissionActivity");
                                        }

                                    } else if (basePermission instanceof AutoStartPermission) {

                                        // Auto start and lock screen rows only log the click; they
                                        // never set a pending code.
                                        EventLogger.logEvent(PermissionListActivity.this, "PermissionActivity_AutoStart_Clicked");


                                    } else if (basePermission instanceof LockScreenPermission) {
                                        EventLogger.logEvent(PermissionListActivity.this,
                                                "PermissionActivity_ShowOnLockScreen_Clicked");


                                    }
                                    // grant is called even for a granted permission, after any
                                    // pending code has been recorded.
                                    basePermission.grant(PermissionListActivity.this);
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
