/*
 * Runs the runtime permission flow for an Activity. The caller maps each permission name to a
 * string resource id that explains it, or to null. checkAndRequest reports at once when everything
 * is already granted; otherwise it hands a PermissionHelper to the host and asks the system with
 * request code 123, and the host must pass its permission result to that helper. The helper then
 * calls onGranted, or onDenied with the entries still denied. It also shows a dialog listing the
 * explanations for refused permissions, with a button that opens the app's settings page.
 */
package com.ximalaya.android.car.babycar.util2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ximalaya.ting.android.framework.view.dialog.CommonDialog;
import com.ximalaya.ting.android.opensdk.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Permissions {
  public static final String TAG = Permissions.class.getSimpleName();
  /**
   * Returns true only when every permission is already granted; a started request, a finishing
   * activity or an empty map all return false.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public static boolean checkAndRequest(@NonNull final Activity activity,
      @NonNull PermissionHost permissionHost,
      @NonNull final Map<String, Integer> permissions,
      @Nullable final PermissionResult callback) {
    final String className = activity.getClass().getCanonicalName();
    // An empty map is reported through onDenied, passing the same empty map.
    if (activity.isFinishing() || permissions.isEmpty()) {
      if (callback != null) {
        callback.onDenied(permissions);
      }
      return false;
    } else {
      // 记录用户选择不再询问的权限
      final Map<String, Integer> neverAskAgain = new HashMap<>();
      final List<String> needRequest = new ArrayList<>();
      // 记录全部待请求授权的权限，即从未得到授权的权限
      final Map<String, Integer> denied = new HashMap<>();

      // 判断所有的权限是否已经得到授权，记录未曾得到授权的权限
      for (Map.Entry<String, Integer> entry : permissions.entrySet()) {
        String permission = entry.getKey();
        if (ContextCompat.checkSelfPermission(activity.getBaseContext(), permission) != PackageManager.PERMISSION_GRANTED) {
          needRequest.add(permission);
          denied.put(permission, entry.getValue());
          // This also returns false for a permission never requested before, so on a first request
          // it is recorded here too; entries granted in the result are removed again.
          if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            neverAskAgain.put(permission, entry.getValue());
          }
        }
      }

      // 所有的权限都已经得到授权
      if (needRequest.size() == 0) {
        if (callback != null) {
          callback.onGranted();
        }
        return true;
      }

      permissionHost.request(new PermissionHelper() {
        @Override
        public void onRequestPermissionsResult(@NonNull Activity act, int requestCode, @NonNull String[] denyPermissions,
            @NonNull int[] grantResults) {
          // A result delivered to another activity class, or to a finishing activity, is treated
          // as denial of the whole map.
          if (!className.equals(act.getClass().getCanonicalName()) || act.isFinishing()) {
            if (callback != null) {
              callback.onDenied(permissions);
            }
          } else {
            switch (requestCode) {
              // Matches the code passed to requestPermissions below; results with other codes are
              // ignored and no callback runs.
              case 123:
                Set<Integer> setStrId = new HashSet<>();
                // denyPermissions[i] is paired with grantResults[i]; the length check keeps the
                // index inside both arrays.
                if (grantResults.length > 0 && denyPermissions.length >= grantResults.length) {
                  for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && permissions.containsKey(denyPermissions[i])) {
                      setStrId.add(permissions.get(denyPermissions[i]));
                    }

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                      neverAskAgain.remove(denyPermissions[i]);
                      denied.remove(denyPermissions[i]);
                    }
                  }
                }

                // Entries left here were not granted, so their messages join the set; the Set
                // keeps each message id only once.
                for (Map.Entry<String, Integer> entry : neverAskAgain.entrySet()) {
                  setStrId.add(entry.getValue());
                }

                if (callback != null) {
                  // Example: asking for camera and location and granting only location leaves
                  // camera in denied, so onDenied receives just that entry.
                  if (denied.size() > 0) {
                    callback.onDenied(denied);
                  } else {
                    callback.onGranted();
                  }
                }

                // The dialog runs after the callback, and only when some message id was collected.
                showSettingsDialog(act, setStrId);
                break;
            }
          }
        }


      });

      // 没有请求权限之前，始终返回false
      String[] needRequestArray = needRequest.toArray(new String[needRequest.size()]);
      ActivityCompat.requestPermissions(activity, needRequestArray, 123);
      return false;
    }
  }

  private static void showSettingsDialog(final Activity activity, Set<Integer> permissions) {
    if (permissions == null || permissions.isEmpty()) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    for (Integer message : permissions) {
      if (message != null) {
        // Null ids are skipped; each message ends in \r\n before the closing settings hint.
        sb.append(activity.getResources().getString(message)).append("\r\n");
      }
    }

    if (sb.length() != 0) {
      sb.append("可在设置中重新授权");
      new CommonDialog(activity).setMessage(sb.toString())
          .setOkButton("去设置", new CommonDialog.ButtonCallback() {
            @Override
            public void onClick() {
              try {
                openAppSettings(activity);
              } catch (Exception e) {
                DebugLog.logError(TAG, "", e);
              }
            }
          })
          .show();
    }
  }

  private static void openAppSettings(Context context) {
    Intent intent = new Intent();

    // 根据SDK版本不同，选择不同的打开协议
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      Uri uri = Uri.fromParts("package", context.getPackageName(), null);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setData(uri);
    }

    context.startActivity(intent);
  }

  /**
   * 需要处理权限的页面实现此接口
   */
  public interface PermissionHost {
    /**
     * Implementers keep the helper and call it from their own permission result handling;
     * otherwise no PermissionResult callback fires.
     */
    void request(PermissionHelper permissionHelper);
  }

  public interface PermissionHelper {
    void onRequestPermissionsResult(@NonNull Activity act, int requestCode, @NonNull String[] denyPermissions,
        @NonNull int[] grantResults);
  }

  public interface PermissionResult {
    void onGranted();

    /**
     * Receives permission names mapped to their message ids, as given by the caller.
     */
    void onDenied(Map<String, Integer> permissions);
  }
}
