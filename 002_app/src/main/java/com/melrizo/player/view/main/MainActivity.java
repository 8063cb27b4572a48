/*
 * Hosts the player screen: it fills one container with a player, power-save or inactive-account
 * fragment as the view model directs through the MainView callbacks, and wraps it with a side
 * drawer menu whose rows open dialogs or flip settings. Lifecycle methods work in pairs: onStart
 * arms a heartbeat timer, a refresh timer and the sleep schedule, and onStop disposes them again,
 * while the started flag makes many callbacks do nothing in between. Lockdown, taken from device
 * updates, locks the drawer shut, stops Back from leaving and turns drawer requests into a
 * password prompt. Key events open or toggle the drawer and otherwise go to the PlayerFragment in
 * the container. When the ask_autoplay flag is set, a first-run countdown asks about autoplay and
 * delivers its answer through exitSubject.
 */
package com.melrizo.player.view.main;

import kiosk.KioskController;

import screen.ActivityState;
import screen.MainComponent;
import screen.MainModule;
import screen.MainView;
import screen.MenuAdapter;
import screen.PowerSaveFragment;

import playback.PlaybackInfo;

import core.ExitTracker;
import core.R;

import io.reactivex.Observable;

import update.UpdateService;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import databinding.BindingCallback;
import databinding.MainBinding;

import camera.CameraController;
import content.ContentFragment;
import device.DeviceInfo;
import device.DeviceInfoSource;
import events.PlayerListener;
import fragments.FragmentHelper;
import metrics.MetricsCollector;
import preferences.AppPreferences;
import schedulers.SchedulerProvider;

import com.melrizo.player.App;
import com.melrizo.player.util.AppLog;
import com.melrizo.player.util.Bootstrap;
import com.melrizo.player.util.ClockUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.LockdownManager;
import com.melrizo.player.util.NetworkUtils;
import com.melrizo.player.util.RefreshEvents;
import com.melrizo.player.util.SleepScheduler;
import com.melrizo.player.util.SystemUiHelper;
import com.melrizo.player.util.TimeFormatter;
import com.melrizo.player.util.synctime.client.Host;
import com.melrizo.player.view.base.BaseBindingActivity;
import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.base.PlayerFragment;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.troubleshooting.wizard.WizardDialogFragment;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.ErrorObject;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;
import com.melrizo.player.vo.LaunchReason;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.PowerByMelriZo;
import com.melrizo.player.vo.Resource;
import com.melrizo.player.vo.UserExitType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import dialogs.AboutDialog;
import dialogs.AdminDialog;
import dialogs.ConfigDialog;
import dialogs.ConfirmDialog;
import dialogs.CountdownDialog;
import dialogs.DisplayDialog;
import dialogs.InputDialog;
import dialogs.MessageDialog;
import dialogs.ModeDialog;
import dialogs.NtpDialog;
import dialogs.SoundDialog;
import dialogs.StatsDialog;
import dialogs.SyncDialog;
import dialogs.SystemInfoDialog;
import dialogs.UpdateDialog;
import dialogs.UpdateProgressDialog;
import dialogs.UpdatePromptDialog;

public class MainActivity extends BaseBindingActivity implements MainView, AdapterView.OnItemClickListener, AdminDialog.Listener, SoundDialog.Listener, SystemUiHelper.Callback, PlayerListener, DisplayDialog.Listener, SystemUiHelper.Listener, SyncDialog.Listener {
 /**
  * Set true just before a print job goes to PrintManager, and cleared again in onStart, onResume
  * and onStop.
  */
 public boolean printing;
 public KioskController kioskController;
 public final ActivityState dataHolder = new ActivityState();
 private BindingCallback bindingCallback;
 /**
  * True between onStart and onStop. Kiosk, banner, volume, update, heartbeat and permission
  * callbacks check it and return early while it is false.
  */
 private boolean started;
 /**
  * Holds the lockdown state last applied by updateLockdownState. While it is true, the drawer is
  * locked closed, Back does not leave the activity, and drawer requests ask for the lockdown
  * password.
  */
 private boolean lockdownLocked;
 /**
  * Set before the camera permission request and cleared when any permission result arrives.
  */
 private boolean awaitingPermission = false;
 /**
  * Uptime in milliseconds taken in onCreate and copied into each PlaybackInfo as its start time.
  * uptimeMillis stops counting during deep sleep, so it is not wall-clock time.
  */
 private long launchTime;
 public final SystemUiHelper systemUiHelper = new SystemUiHelper();
 private CustomDrawerLayout drawerLayout;
 private ListView listView;
 private MenuAdapter listAdapter;
 private TimePickerDialog timePickerDialog;
 private final SleepScheduler sleepScheduler = new SleepScheduler();
 private LockdownManager lockdownManager;
 /**
  * The non-private fields here are filled by component.inject(this), because Dagger field
  * injection cannot write private fields.
  */
 UpdateService updateService;
 SchedulerProvider scheduler;
 /**
  * The exit message dialog on screen. It is kept so that a second showExitMessage updates the text
  * in place instead of stacking another dialog, and dismissMessage nulls it.
  */
 private MessageDialog activeDialog;
 MainViewModel viewModel;
 AppPreferences settings;
 /**
  * Carries the autoplay answer: true on accept or when the countdown reaches zero, false on
  * decline. As a PublishSubject, it reaches only subscribers present at the moment of emission.
  */
 private final PublishSubject<Boolean> exitSubject = PublishSubject.create();
 ExitTracker exitReporter;
 DeviceInfoSource deviceInfoSource;
 /**
  * Repeating reload whose period in minutes comes from settings. It is null while no such timer
  * runs.
  */
 private Disposable minuteTimer;
 /**
  * Created lazily in onCreate, and disposed in onDestroy together with the countdown subscription.
  */
 private CompositeDisposable disposables;
 /**
  * Created on the main thread, so posts run there. It posts this activity as a Runnable, and run()
  * hides the system UI.
  */
 private final Handler handler = new Handler();
 /**
  * Heartbeat subscription started in onStart and disposed in onStop.
  */
 private Disposable periodicTimer;
 private Disposable countdownSubscription;

 @Override
 protected Object createComponent() {
  return buildComponent();
 }

 /**
  * Combines MainModule, which receives this activity, with the application-wide component taken
  * from App.get(this).
  */
 protected MainComponent buildComponent() {
  return DaggerMainComponent.builder().mainModule(new MainModule(this)).appComponent(App.get(this).getAppComponent()).build();
 }

 @Override
 protected void injectComponent(Object o) {
  inject((MainComponent) o);
 }

 protected void inject(MainComponent component) {
  component.inject(this);
 }

 protected MainViewModel getViewModel() {
  return viewModel;
 }

 @Override
 protected BaseViewModel getBaseViewModel() {
  return getViewModel();
 }

 @Override
 protected int getLayoutId() {
  return R.layout.activity_main;
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  AppLog.log("MainActivity::onCreate " + viewModel.sessionId);
  // getStringExtra yields null when the launch intent carries no reason, and the view model
  // receives that null as is.
  String launchReason = getIntent().getStringExtra(
   "launch_reason"
  );
  viewModel.setLaunchReason(launchReason);

  Bootstrap.init();

  // The kiosk controller renders into the same player container as the main fragments, so
  // clearPlayer releases it before each replacement.
  kioskController = new KioskController(
   viewModel.kioskState,
   getSupportFragmentManager(),
   ((MainBinding) binding).playerContainer
  );

  systemUiHelper.setCallback(this);
  systemUiHelper.setListener(this);

  // This may start the overlay settings screen with request code 999, whose result is handled in
  // onActivityResult.
  requestOverlayPermission();
  this.launchTime = SystemClock.uptimeMillis(
  );
  ((MainBinding) binding).setViewModel(viewModel);
  ((MainBinding) binding).setActivity(this);
  // The composite must exist before runStartupCheck adds the autoplay subscription to it.
  if (disposables == null) {
   disposables = new CompositeDisposable();
  }
  // setupViews creates listAdapter, which applyBooleanSetting and the indicator observer below
  // rely on, so it runs before both.
  setupViews();
  // With ask_autoplay off, the question is marked as asked at once, so the countdown is never
  // shown.
  if (getResources().getBoolean(R.bool.ask_autoplay)) {
   runStartupCheck();
  } else if (!settings.isAutoplayAsked()) {
   settings.setAutoplayAsked(true);
  }
  hideSystemUi();
  installUiVisibilityListener();
  if ("KEEP_ON_TOP".equals(getIntent().getAction())) {
   Toast.makeText(this, R.string.keep_on_top_message, Toast.LENGTH_LONG)
    .show();
  }
  // Each indicator change is pushed into the menu adapter and redraws the list.
  viewModel.indicatorState.asLiveData().observe(this, (
   this::refreshBooleanUi
  ));
  // The lockdown manager is built after setupViews. A correct password runs unlockAndOpenDrawer.
  lockdownManager = new LockdownManager(this, scheduler, settings);
  lockdownManager.setOnUnlockListener(this::unlockAndOpenDrawer);
  viewModel.cameraController.attach(this, ((MainBinding) binding).cameraPreview, this);
 }

 @Override
 protected void onStart() {
  super.onStart();
  AppLog.log("MainActivity::onStart " + viewModel.sessionId);
  started = true;
  printing = false;
  // Each start re-arms the heartbeat, the sleep schedule and the refresh timer. onStop cancels the
  // same three.
  startPeriodicCheck();
  sleepScheduler.refresh();
  scheduleMinuteTimer();
  // An empty fragment manager here means a first start, or a return after onSaveInstanceState
  // removed the fragments, so the view model rebuilds the content.
  if (getSupportFragmentManager().getFragments().isEmpty()) {
   viewModel.reload();
  }
 }

 @Override
 protected void onResume() {
  super.onResume();
  printing = false;
  AppLog.log("MainActivity::onResume " + viewModel.sessionId);
  // The pinned or lockdown state may have changed while the activity was away, so the drawer lock
  // is recomputed.
  updateDrawerLock();
 }

 @Override
 protected void onRestoreInstanceState(Bundle savedInstanceState) {
  AppLog.log("MainActivity::onRestoreInstanceState");
  super.onRestoreInstanceState(savedInstanceState);
  // Fragments are not restored from the bundle because onSaveInstanceState clears them, so an
  // empty container triggers a reload.
  if (viewModel != null && FragmentHelper.isEmpty(getSupportFragmentManager())) {
   viewModel.reload();
  }
 }

 @Override
 public void onWindowFocusChanged(boolean hasFocus) {
  if (hasFocus) {
   // Removing pending posts first keeps repeated focus gains from stacking several hide calls.
   // Only one hide runs, 1 second after the last focus gain.
   handler.removeCallbacks(this);
   handler.postDelayed(this, 1000);
   updateDrawerLock();
  } else {
   handler.removeCallbacks(this);
  }
 }

 @Override
 public void onSaveInstanceState(Bundle outState) {
  AppLog.log("MainActivity::onSaveInstanceState");
  // Fragments are removed before super saves state, so none are recreated from the bundle. The
  // content is rebuilt by reload instead.
  FragmentHelper.clear(getSupportFragmentManager());

  super.onSaveInstanceState(outState);

  if (viewModel != null) {
   viewModel.saveState(outState);
  }
 }

 @Override
 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  // Any result clears the waiting flag, but after onStop nothing is started.
  awaitingPermission = false;
  if (!started) return;
  // Request code 1 matches the camera permission request in handleCameraToggle. For that code the
  // camera is started without reading grantResults.
  if (requestCode == 1) {
   viewModel.cameraController.start();
  }
 }

 @Override
 protected void onUserLeaveHint() {
  super.onUserLeaveHint();
  AppLog.log("MainActivity::onUserLeaveHint " + viewModel.sessionId);
  // Leaving through Home or the recents screen is recorded as its own exit type, separate from
  // Back and the menu's exit.
  exitReporter.track(UserExitType.LEAVE_HINT);
 }

 @Override
 protected void onPause() {
  super.onPause();
  AppLog.log("MainActivity::onPause " + viewModel.sessionId);
 }

 @Override
 protected void onStop() {
  super.onStop();
  AppLog.log("MainActivity::onStop " + viewModel.sessionId);
  // This clears everything onStart armed, plus the pending system UI hide and any lockdown
  // password prompt.
  started = false;
  printing = false;
  handler.removeCallbacks(this);
  lockdownManager.dismiss();
  sleepScheduler.stop();
  cancelPeriodicCheck();
  cancelMinuteTimer();
 }

 @Override
 public void onDestroy() {
  super.onDestroy();
  AppLog.log("MainActivity::onDestroy " + viewModel.sessionId);
  // This removes the callback registered in setupViews, so the view model stops pointing at this
  // activity's views.
  viewModel.contentState.removeOnPropertyChangedCallback(bindingCallback);
  removeUiVisibilityListener();
  restoreSystemUi();
  kioskController.release();
  viewModel.cameraController.release();
  // It may still be null if the activity is destroyed before onCreate reached its creation.
  if (disposables != null) {
   disposables.dispose();
  }
  if (countdownSubscription != null) {
   countdownSubscription.dispose();
  }
  App.getInstance().playerCache.clear();
 }

 @Override
 protected void onNewIntent(Intent intent) {
  super.onNewIntent(intent);
  AppLog.log("MainActivity::onNewIntent " + viewModel.sessionId);
 }

 @Override
 public void onTrimMemory(int level) {
  AppLog.log("MainActivity::onTrimMemory " + level);
  super.onTrimMemory(level);
  // Only the three RUNNING_ levels, reported while the app is in the foreground, trim the memory
  // manager. Other levels are logged and passed to super only.
  switch (level) {
   case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
   case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
   case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
    App.getInstance().memoryManager.trim();
    break;
  }
 }

 @Override
 public void onLowMemory() {
  AppLog.log("MainActivity::onLowMemory");
  super.onLowMemory();
  // Low memory releases everything held by the memory manager, which goes further than the trim
  // above.
  App.getInstance().memoryManager.releaseAll();
 }

 @Override
 public void onBackPressed() {
  // An open drawer is closed first. With lockdown on and the drawer closed, Back does nothing at
  // all.
  if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
   drawerLayout.closeDrawer(GravityCompat.START);
  } else if (!lockdownLocked) {
   AppLog.log("MainActivity::onBackPressed::exit " + viewModel.sessionId);
   exitReporter.track(UserExitType.BACK_PRESSED);
   super.onBackPressed();
  }
 }

 @Override
 public boolean dispatchKeyEvent(KeyEvent event) {
  // Only key-down events are handled; key-up events go straight to super.
  if (event.getAction() == KeyEvent.ACTION_DOWN) {
   int keyCode = event.getKeyCode();
   switch (keyCode) {
    // With the drawer closed, D-pad up or down opens it and is consumed. With the drawer open, the
    // key falls through; handleKeyCode then returns false, and super moves the list selection.
    case KeyEvent.KEYCODE_DPAD_UP:
    case KeyEvent.KEYCODE_DPAD_DOWN:
     if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
      checkAndOpenDrawer();
      return true;
     }
     break;
    // Menu toggles the drawer and is always consumed, so the player never sees it.
    case KeyEvent.KEYCODE_MENU:
     if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
      checkAndOpenDrawer();
     } else {
      drawerLayout.closeDrawer(GravityCompat.START);
     }
     return true;
    case KeyEvent.KEYCODE_BUTTON_SELECT: {
     if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
      checkAndOpenDrawer();
      return true;
     }
     break;
    }
    // Escape under lockdown prompts for the password, then still falls through to handleKeyCode
    // and super.
    case KeyEvent.KEYCODE_ESCAPE:
     if (lockdownLocked) {
      Device device = viewModel.getDevice();
      if (device != null && device.feature != null) {
       lockdownManager.promptPassword(device.feature.lockdownPassword);
      }
     }
     break;
   }
   // Keys not consumed above go to the player fragment. Whatever it does not handle reaches the
   // default dispatch.
   if (handleKeyCode(event.getKeyCode())) {
    return true;
   }
  }
  return super.dispatchKeyEvent(event);
 }

 public boolean handleKeyCode(int keyCode) {
  // Player key handling is skipped while the drawer is open, so menu navigation keys never reach
  // the player.
  if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
   Fragment fragment = getSupportFragmentManager()
    .findFragmentById(((MainBinding) binding).playerContainer.getId());
   if (fragment instanceof PlayerFragment) {
    return ((PlayerFragment) fragment).handleKeyCode(keyCode);
   }
  }
  return false;
 }

 @Override
 public void onConfigurationChanged(Configuration newConfig) {
  super.onConfigurationChanged(newConfig);
  // Rotation or other configuration changes post a layout-changed event and rebuild the content
  // for the new size.
  viewModel.refreshEvent.setValue(RefreshEvents.layoutChanged());
  viewModel.reload();
 }

 @Override
 public void savePower(String password, boolean isEsperDevice, String expiredAt) {
  AppLog.log("MainActivity::savePower");
  // clearPlayer tears down the kiosk, the player cache and dialogs before the power-save screen
  // takes the container under the MainPlayerTag tag.
  clearPlayer();
  FragmentHelper.replace(
   getSupportFragmentManager(),
   PowerSaveFragment.newInstance(password, isEsperDevice, expiredAt),
   "MainPlayerTag",
   ((MainBinding) binding).playerContainer.getId()
  );
 }

 @Override
 public void setupPlayer(boolean isPlayer, PlayerData playerData, PowerByMelriZo powerByMelriZo) {
  AppLog.log("MainActivity::setupPlayer");
  clearPlayer();
  PlayerFragment fragment = PlayerFragment.newInstance(
   playerData,
   isPlayer,
   true
  );
  // When newInstance yields null, no fragment is placed and the powered-by credit stays hidden, as
  // clearPlayer left it.
  if (fragment != null) {
   FragmentHelper.replace(
    getSupportFragmentManager(),
    fragment,
    "MainPlayerTag",
    ((MainBinding) binding).playerContainer.getId()
   );
   ((MainBinding) binding).poweredBy.show(
    powerByMelriZo,
    settings.getTimeZone()
   );
  }
 }

 @Override
 public void applyAppConfig(AppConfig appConfig) {
  Fragment fragment = getSupportFragmentManager()
   .findFragmentById(((MainBinding) binding).playerContainer.getId());
  // Only display and content fragments take the app config. Any other fragment in the container
  // ignores it.
  if (fragment instanceof DisplayFragment) {
   ((DisplayFragment) fragment).applyConfig(appConfig);
  } else if (fragment instanceof ContentFragment) {
   ((ContentFragment) fragment).applyConfig(appConfig);
  }
 }

 @Override
 public void resetFragment() {
  Fragment fragment = getSupportFragmentManager()
   .findFragmentById(((MainBinding) binding).playerContainer.getId());
  if (fragment instanceof PlayerFragment) {
   ((PlayerFragment) fragment).reset();
  }
 }

 @Override
 public void inactiveAccount() {
  AppLog.log("MainActivity::inactiveAccount");
  clearPlayer();
  FragmentHelper.replace(
   getSupportFragmentManager(),
   new InactiveAccountFragment(),
   "MainPlayerTag",
   ((MainBinding) binding).playerContainer.getId()
  );
 }

 @Override
 public void noAssignment() {
  AppLog.log("MainActivity::noAssignment");
  clearPlayer();
 }

 @Override
 public void showExitMessage(String message, boolean hasOK) {
  // A visible exit dialog gets new text instead of a second dialog. Its button runs exitApp, which
  // records the exit and finishes the activity.
  if (activeDialog != null && activeDialog.isShowing()) {
   activeDialog.update(
    message,
    getString(R.string.exit),
    hasOK
   );
  } else {
   activeDialog = new MessageDialog(
    this,
    message,
    getString(R.string.exit),
    hasOK
   );
   activeDialog.setOnButtonClick(this::exitApp);
   activeDialog.show();
  }
 }

 @Override
 public void dismissMessage() {
  if (activeDialog != null) {
   activeDialog.dismiss();
   activeDialog = null;
  }
 }

 @Override
 public void reloadContent() {
  if (viewModel != null) {
   viewModel.reload();
  }
 }

 @Override
 public void startKioskSession(KioskPlayer kioskPlayer, KioskSession session) {
  // Kiosk requests arriving while stopped are dropped, not queued.
  if (!started) return;
  kioskController.startSession(kioskPlayer, session);
 }

 @Override
 public void onContentChanged() {
  // The refresh is delayed by 500 ms and re-checks the started state when it fires. It also
  // restarts the refresh timer's count.
  DeviceUtils.runDelayed(this::onPeriodicRefresh, 500);
 }

 @Override
 public void openKioskUrl(String url, KioskPlayer kioskPlayer) {
  if (!started) return;
  kioskController.openUrl(url, kioskPlayer);
 }

 @Override
 public void showBanner(String text, String backgroundColor, String gravity) {
  if (!started) return;
  viewModel.showBanner(
   text,
   backgroundColor,
   gravity
  );
 }

 @Override
 public void onDeviceUpdated(Device device) {
  // Lockdown is on only when the device has a feature block with lockdown set. updateLockdownState
  // runs only on a change, so lock-task mode is not restarted on every device update.
  boolean isLocked = device.feature != null && device.feature.lockdown;
  if (isLocked != lockdownLocked) {
   updateLockdownState(isLocked);
  }
  listAdapter.setDevice(device);
 }

 @Override
 public void onAccept() {
  // A button press stops the countdown, so onCountdownTick cannot emit a second answer afterwards.
  exitSubject.onNext(Boolean.TRUE);
  countdownSubscription.dispose();
 }

 @Override
 public void onDecline() {
  exitSubject.onNext(Boolean.FALSE);
  countdownSubscription.dispose();
 }

 private void onSystemUiVisibilityChange(int visibility
 ) {
  // A cleared FULLSCREEN bit means the system bars came back. They are hidden again unless
  // systemUiRequested is set.
  if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN
  ) == 0) {
   if (!systemUiRequested) {
    hideSystemUi();
   }
  }
 }

 @Override
 public void run() {
  hideSystemUi();
 }

 @Override
 public void onModeSelected(int modeResId) {
  // The mode goes to the view model, and applyScreenSettings then applies the orientation for it.
  if (viewModel != null && listAdapter != null) {
   listAdapter.notifyDataSetChanged();
   viewModel.setMode(modeResId);
   applyScreenSettings();
  }
 }

 @Override
 public void onTimeZoneSelected(String timeZoneId) {
  // The clock switches zone at once. The layout reload follows 500 ms later through
  // onDisplayChanged, which checks that the activity is still alive.
  viewModel.setTimeZone(timeZoneId);
  ClockUtils.setTimeZone(((MainBinding) binding).clock, timeZoneId);
  DeviceUtils.runDelayed(this::onDisplayChanged, 500);
 }

 @Override
 public void showNotice(String version) {
  ((MainBinding) binding).idleScreen.banner.show(version);
 }

 @Override
 public void hideNotice() {
  ((MainBinding) binding).idleScreen.banner.hide();
 }

 @Override
 public void onHostSelected(Host host) {
  if (viewModel != null) {
   viewModel.setSyncHost(host);
  }
 }

 @Override
 public void onSyncChanged(boolean enabled) {
  // The reload waits 500 ms and is skipped if the activity has stopped or is finishing.
  DeviceUtils.runDelayed(this::refreshView, 500);
 }

 @Override
 public void onDelaySelected(int time) {
  viewModel.onTimerExpired();
 }

 @Override
 public void onTimeZoneChanged(String timeZoneId) {
  ClockUtils.setTimeZone(((MainBinding) binding).clock, timeZoneId);
  // The clock updates immediately. A clock-changed refresh and reload follow after 500 ms.
  DeviceUtils.runDelayed(this::onRefreshTimer, 500);
 }

 public void setVolume(int volume) {
  viewModel.setVolume(volume);
 }

 @Override
 public void onVolumeChanged(int volume) {
  // Volume changes while stopped are dropped. Otherwise the adapter rereads its state to show the
  // new level.
  if (!started) return;
  setVolume(volume);
  listAdapter.refreshState();
 }

 @Override
 public void updateKioskSession(KioskSession session) {
  if (!started) return;
  kioskController.updateSession(session);
 }

 @Override
 public void showMessage(String message) {
  new MessageDialog(
   this,
   message
  ).show();
 }

 @Override
 public void showInputDialog(String message) {
  new InputDialog(this, settings.getTimeZone(), message, this::submitInput).show();
 }

 public MetricsCollector getMetricsCollector() {
  return viewModel.metricsCollector;
 }

 public PlaybackInfo getPlaybackInfo() {
  // The start time is stamped only when the view model returns an info object; null passes through
  // unchanged.
  PlaybackInfo info = viewModel.getPlaybackInfo();
  if (info != null) {
   info.startTime = launchTime;
  }
  return info;
 }

 public void finishActivity() {
  finish();
 }

 public void saveFragmentState() {
  // The playing flag is recorded only during a kiosk session. The fragment is found by its
  // MainPlayerTag tag rather than by container id.
  if (viewModel.kioskState.isActive()) {
   Fragment fragment = getSupportFragmentManager()
    .findFragmentByTag("MainPlayerTag");
   if (fragment instanceof PlayerFragment) {
    boolean isPlaying = ((PlayerFragment) fragment).isPlaying();
    viewModel.kioskState.setPlaying(isPlaying);
   }
  }
 }

 public boolean isPlaybackInProgress() {
  // An active kiosk session counts as playback whatever fragment is in the container. Without one,
  // only a busy PlayerFragment does.
  if (viewModel.kioskState.isActive()) {
   return true;
  }
  Fragment fragment = getSupportFragmentManager()
   .findFragmentById(((MainBinding) binding).playerContainer.getId());
  if (fragment instanceof PlayerFragment) {
   return ((PlayerFragment) fragment).isBusy();
  }
  return false;
 }

 @Override
 public boolean dispatchTouchEvent(MotionEvent event) {
  // Every touch-down recomputes the drawer lock, so a pin or lockdown change takes effect before
  // the touch is dispatched.
  if (event.getAction() == MotionEvent.ACTION_DOWN) {
   updateDrawerLock();
  }
  return super.dispatchTouchEvent(event);
 }

 public void updateLockdownState(boolean isLocked) {
  // The field is set before the lock-task calls, so updateDrawerLock at the end reads the new
  // value.
  lockdownLocked = isLocked;
  boolean isHasEsperSDK = settings.hasEsperSdk();
  AppLog.log("MainActivity::updateLockdownState isLocked: " + isLocked + ", isHasEsperSDK: " + isHasEsperSDK);
  // Lock-task mode is driven from here only when the lockdown_lock_task flag is set and the
  // settings report no SDK. Otherwise only the drawer is locked.
  if (!isHasEsperSDK && getResources().getBoolean(R.bool.lockdown_lock_task)) {
   if (lockdownLocked) {
    DeviceUtils.startLockTask(this);
   } else {
    DeviceUtils.stopLockTask(this);
   }
  }
  updateDrawerLock();
 }

 @Override
 public void onRenderAllowedChanged(boolean enabled) {
  listAdapter.setRenderAllowed(enabled);
 }

 @Override
 public void onAnalyticsChanged(boolean enabled) {
  listAdapter.setAnalyticsEnabled(enabled);
 }

 public void printWebView(WebView webView) {
  // The PrintManager service can be null, in which case no job starts and printing stays false.
  PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
  if (printManager != null) {
   printing = true;
   // The job name is "Document_" followed by the formatted current time, so each print gets its
   // own name.
   String jobName = "Document_" + TimeFormatter.format(System.currentTimeMillis());
   PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter(jobName);
   printManager.print(jobName, printDocumentAdapter, new PrintAttributes.Builder().build());
  }
 }

 public void checkLicense() {
  // Offline, the check is not attempted and an alert with an OK button explains why.
  if (!NetworkUtils.isConnected()) {
   new AlertDialog.Builder(this)
    .setMessage(getString(R.string.no_network))
    .setPositiveButton(getString(R.string.ok), MainActivity::dismissDialog)
    .show();
  } else {
   viewModel.checkLicense();
  }
 }

 private void exitApp() {
  exitReporter.track(UserExitType.EXIT_PRESSED);
  finishActivity();
 }

 private void clearPlayer() {
  if (systemUiRequested) {
   hideSystemUi();
  }
  App.getInstance().playerCache.clear();
  kioskController.release();
  FragmentHelper.dismiss(getSupportFragmentManager(), "DialogTag");
  ((MainBinding) binding).poweredBy.hide();
 }

 private void submitInput(String input) {
  viewModel.submitInput(input);
 }

 @Override
 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  // Rows are matched by their adapter id, not by position, so the non-selectable header row at
  // position 0 does not shift the mapping.
  if (id == R.id.menu_exit) {
   showExitDialog();
  } else if (id == R.id.menu_license) {
   checkLicense();
  } else if (id == R.id.menu_autoplay) {
   // The switch in the clicked row is flipped directly and the setting saved, without waiting for
   // the adapter to refresh.
   SwitchCompat switchCompat = view.findViewById(R.id.switch_toggle);
   boolean isAutoplay = !settings.isAutoplay();
   switchCompat.setChecked(isAutoplay);
   settings.setAutoplay(isAutoplay);
  } else if (id == R.id.menu_only_video) {
   // The new value goes to the view model and the adapter; this branch does not write it to
   // settings itself.
   boolean isOnlyPlayVideo = !settings.isOnlyPlayVideo();
   viewModel.setOnlyPlayVideo(isOnlyPlayVideo);
   listAdapter.setOnlyPlayVideo(isOnlyPlayVideo);
  } else if (id == R.id.menu_about) {
   new AboutDialog(this).show();
  } else if (id == R.id.menu_mini_debug) {
   SwitchCompat switchCompat = view.findViewById(R.id.switch_toggle);
   boolean isMiniDebug = !settings.isMiniDebug();
   switchCompat.setChecked(isMiniDebug);
   settings.setMiniDebug(isMiniDebug);
  } else if (id == R.id.menu_mode) {
   new ModeDialog(this, settings, this).show();
  } else if (id == R.id.menu_clear_data) {
   // Clearing data needs the network. Offline, only a message is shown, and confirmation is never
   // asked.
   if (!NetworkUtils.isConnected()) {
    new MessageDialog(
     this,
     getString(R.string.no_network)
    ).show();
   } else {
    new ConfirmDialog(
     this,
     getString(R.string.clear_data_message),
     getString(R.string.dismiss),
     getString(R.string.ok),
     new ConfirmDialog.Listener() {
      @Override
      public void onCancel() {
      }

      @Override
      public void onConfirm() {
       viewModel.clearData();
      }
     }
    ).show();
   }
  } else if (id == R.id.menu_sleep) {
   SwitchCompat switchCompat = view.findViewById(R.id.switch_toggle);
   // isSleepMode holds the old value. Turning sleep on opens the time picker unless one is already
   // showing, and the schedule is set once a time is picked. Turning it off cancels the schedule
   // at once.
   boolean isSleepMode = settings.isSleepMode();
   switchCompat.setChecked(!isSleepMode);
   settings.setSleepMode(!isSleepMode);
   if (!isSleepMode) {
    if (timePickerDialog == null || !timePickerDialog.isShowing()) {
     showTimePicker();
    }
   } else {
    sleepScheduler.schedule(false, null);
   }
  } else if (id == R.id.menu_troubleshoot) {
   String serialNumber = viewModel.getSerialNumber();
   // The wizard needs a serial number. The DialogTag check keeps a second tap from opening a
   // duplicate wizard.
   if (!TextUtils.isEmpty(serialNumber)
    && getSupportFragmentManager().findFragmentByTag("DialogTag") == null) {
    WizardDialogFragment
     .newInstance(serialNumber)
     .show(getSupportFragmentManager(), "DialogTag");
   }
  } else if (id == R.id.menu_show_clock) {
   settings.setShowClock(!settings.isShowClock());
   applyScreenSettings();
  } else if (id == R.id.menu_show_status) {
   settings.setShowStatus(!settings.isShowStatus());
  } else if (id == R.id.menu_keep_awake) {
   settings.setKeepAwake(!settings.isKeepAwake());
   applyScreenSettings();
  } else if (id == R.id.menu_ntp) {
   new NtpDialog(this,
    settings.getTimeZone(),
    viewModel.getNtpProtocol(),
    viewModel.getNtpCheckInterval(),
    new NtpDialog.Listener() {
     @Override
     public void onCancel() {
     }

     @Override
     public void onSave(int ntpTimeProtocol, int ntpTimeCheck) {
      viewModel.setNtpSettings(ntpTimeProtocol, ntpTimeCheck);
     }
    }).show();
  } else if (id == R.id.menu_update) {
   new UpdateDialog(this, updateService,
    this::handleUpdate
   ).show();
  } else if (id == R.id.menu_sync_now) {
   viewModel.syncNow();
  } else if (id == R.id.menu_debug) {
   // The debug flag is written before the restart, so the relaunched app, started 500 ms later
   // with the DEBUG launch reason, reads the new value.
   boolean isDebug = settings.isDebug();
   settings.setDebug(!isDebug);
   listAdapter.setDebug(!isDebug);
   DeviceUtils.restartApp(this, 500,
    LaunchReason.DEBUG.getValue()
   );
  } else if (id == R.id.menu_admin) {
   Device device = viewModel.getDevice();
   // Admin mode is false when no device is known yet.
   boolean isAdminMode = device != null && device.isAdminMode();
   new AdminDialog(this, this, settings, isAdminMode).show();
  } else if (id == R.id.menu_save_locally) {
   // The new value is saved and also passed to the adapter and the exit tracker, so exit records
   // follow it.
   boolean isSaveLocally = !settings.isSaveLocally();
   settings.setSaveLocally(isSaveLocally);
   listAdapter.setSaveLocally(isSaveLocally);
   exitReporter.setSaveLocally(isSaveLocally);
  } else if (id == R.id.menu_test_crash) {
   App.getInstance().testCrash();
  } else if (id == R.id.menu_send_logs) {
   viewModel.sendLogs();
  } else if (id == R.id.menu_analytics) {
   // Analytics and rendering flip from the current setting. Persisting is left to the view model.
   boolean isSaveAnalytic = !settings.isAnalyticsEnabled();
   listAdapter.setAnalyticsEnabled(isSaveAnalytic);
   viewModel.setAnalyticsEnabled(isSaveAnalytic);
  } else if (id == R.id.menu_render) {
   boolean allowRender = !settings.isRenderAllowed();
   listAdapter.setRenderAllowed(allowRender);
   viewModel.setRenderAllowed(allowRender);
  } else if (id == R.id.menu_sound) {
   new SoundDialog(this, this, settings).show();
  } else if (id == R.id.menu_stats) {
   new StatsDialog(this, viewModel.diskUsage, viewModel.memoryUsage).show();
  } else if (id == R.id.menu_system_info) {
   new SystemInfoDialog(this).show();
  } else if (id == R.id.menu_camera) {
   handleCameraToggle();
  } else if (id == R.id.menu_display) {
   new DisplayDialog(this, this).show();
  } else if (id == R.id.menu_lock) {
   requestUnlock();
  } else if (id == R.id.menu_sync_time) {
   new SyncDialog(this, this, settings).show();
  } else if (id == R.id.menu_config) {
   new ConfigDialog(this, viewModel.deviceConfig, settings).show();
  }
  // The drawer closes after any row, including ids that match no branch.
  drawerLayout.closeDrawer(GravityCompat.START);
 }

 private void checkAndOpenDrawer() {
  Device device = viewModel.getDevice();
  // Lockdown with a known password turns the request into a password prompt. If the device or its
  // feature block is null, the request falls through to the pinned check instead.
  if (lockdownLocked && device != null && device.feature != null) {
   lockdownManager.promptPassword(device.feature.lockdownPassword);
   return;
  }
  // A pinned app never opens the drawer; the attempt is only logged.
  if (DeviceUtils.isPinned(this)) {
   AppLog.log("MainActivity::checkAndOpenDrawer blocked, app is pinned");
  } else {
   openDrawer();
  }
 }

 private void setupViews() {
  drawerLayout = ((MainBinding) binding).drawer;
  drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
   @Override
   public void onDrawerOpened(View drawerView) {
    // Opening refreshes the rows so toggles show current settings, and focuses the list for D-pad
    // use.
    listAdapter.refresh();
    listView.requestFocus();
   }

   @Override
   public void onDrawerClosed(View drawerView) {
    listView.clearFocus();
    // A selection of -1 clears the highlighted row, so the next opening starts with no stale
    // highlight.
    listView.setSelection(-1);
   }
  });
  // A swipe on the locked drawer goes through the same lockdown and pinned checks as key presses.
  drawerLayout.setOnSwipeWhenLockListener(this::checkAndOpenDrawer);
  listView = ((MainBinding) binding).menuList;
  LayoutInflater inflater = LayoutInflater.from(this);
  View header = inflater.inflate(R.layout.menu_header, listView, false);
  DeviceInfo deviceInfo = deviceInfoSource.get();
  // The version line is filled only when device info is available. Otherwise the header keeps its
  // layout text.
  if (deviceInfo != null) {
   TextView deviceIdView = header.findViewById(R.id.header_version);
   deviceIdView.setText(getString(R.string.version) + " (" + deviceInfo.label + ")");
  }
  // The header is added as non-selectable, so clicks on it never reach onItemClick.
  this.listView.addHeaderView(header, null, false);
  listAdapter = new MenuAdapter(
   this,
   settings,
   updateService,
   viewModel.cameraController,
   viewModel.deviceConfig
  );
  listView.setAdapter(listAdapter);
  listView.setOnItemClickListener(this);
  ClockUtils.setTimeZone(((MainBinding) binding).clock, settings.getTimeZone());
  // The callback watches contentState for the whole activity lifetime and is removed in onDestroy.
  bindingCallback = new BindingCallback(
   ((MainBinding) binding).getRoot(),
   viewModel
  );
  viewModel.contentState.addOnPropertyChangedCallback(bindingCallback);
  View chatRoot = findViewById(R.id.chat_root);
  // The hide_chat flag hides the chat area with GONE, so it takes no layout space.
  chatRoot.setVisibility(
   getResources().getBoolean(R.bool.hide_chat)
    ? View.GONE
    : View.VISIBLE);
  // The thin typeface from assets is applied to the value text of the three idle-screen rows.
  Typeface boldTypeFace = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
  ((MainBinding) binding).idleScreen.codeRow.value.setTypeface(boldTypeFace);
  ((MainBinding) binding).idleScreen.nameRow.value.setTypeface(boldTypeFace);
  ((MainBinding) binding).idleScreen.infoRow.value.setTypeface(boldTypeFace);
  // Both buttons can lead to the Wi-Fi settings screen; the retry button only does so for the
  // no-Wi-Fi error.
  findViewById(R.id.error_retry).setOnClickListener(this::onErrorRetryClick);
  findViewById(R.id.wifi_button).setOnClickListener(this::onWifiButtonClick);
  updateTitleText();
  applyScreenSettings();
 }

 /**
  * The clock, the screen kept on and the orientation follow their settings: at start, and when one
  * of them changes.
  */
 private void applyScreenSettings() {
  ((MainBinding) binding).clock.setVisibility(settings.isShowClock() ? View.VISIBLE : View.GONE);
  // The flag is cleared as well as added, so turning keep-awake off takes effect without a
  // restart.
  if (settings.isKeepAwake()) {
   getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  } else {
   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }
  setRequestedOrientation(ModeDialog.orientationOf(settings.getMode()));
 }

 private void showExitDialog() {
  ConfirmDialog dialog = new ConfirmDialog(
   this,
   getString(R.string.exit_message),
   getString(R.string.cancel),
   getString(R.string.confirm),
   new ConfirmDialog.Listener() {
    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
     exitApp();
    }
   }
  );
  dialog.show();
 }

 private void startCountdown() {
  CountdownDialog dialog =
   new CountdownDialog(this, false, this, settings.getTimeZone());
  dialog.show();
  // A one-element array lets the interval lambdas decrement the count. The first tick, after 1
  // second, shows 44, and the 45th tick, at 45 seconds, reaches 0.
  final int[] countdown = {45};
  // Ticks are observed on the main thread, because onCountdownTick updates and dismisses the
  // dialog.
  countdownSubscription = Observable.interval(1, TimeUnit.SECONDS)
   .subscribeOn(Schedulers.io())
   .observeOn(AndroidSchedulers.mainThread())
   .doOnNext(time -> {
    countdown[
     0]--;
   })
   .subscribe(time -> onCountdownTick(dialog, countdown, time));
 }

 private void updateTitleText() {
  TextView textView =
   (TextView) findViewById(R.id.title_text);
  // The title is prefix, space, link text, space, suffix. Only the middle part is underlined and
  // coloured, with spans covering its full length.
  SpannableString homeText = new SpannableString(getString(R.string.title_prefix) + " ");
  SpannableString mobileApp = new SpannableString(getString(R.string.title_link));
  mobileApp.setSpan(new UnderlineSpan(), 0, mobileApp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  mobileApp.setSpan(new ForegroundColorSpan(Color.parseColor("#1a9ce8")), 0, mobileApp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  SpannableString screen = new SpannableString(" " + getString(R.string.title_suffix));
  SpannableStringBuilder builder = new SpannableStringBuilder();
  builder.append(homeText);
  builder.append(mobileApp);
  builder.append(screen);
  textView.setText(builder);
 }

 private static void dismissDialog(DialogInterface dialog, int which) {
  dialog.dismiss();
 }

 private void showTimePicker() {
  // The stored sleep time is expected as "hour:minute". Both parts are parsed as plain integers,
  // for example "22:5" gives hour 22 and minute 5.
  String[] time = sleepScheduler.getTimeParts();
  int hour = Integer.parseInt(time[0]);
  int minute = Integer.parseInt(time[1]);
  // The last argument false makes the picker show a 12-hour clock, but the listener still receives
  // hours from 0 to 23.
  timePickerDialog = new TimePickerDialog(
   this,
   android.R.style.Theme_DeviceDefault_Dialog,
   this::onTimeSet,
   hour,
   minute,
   false);
  timePickerDialog.show();
 }

 private void onTimeSet(TimePicker view, int hourOfDay, int minute) {
  // Parts are joined without zero padding, so 7:05 is stored as "7:5", which showTimePicker parses
  // back correctly.
  String time = hourOfDay + ":" + minute;
  settings.setSleepTime(time);
  listAdapter.onSleepTimeChanged();
  sleepScheduler.schedule(true, time);
 }

 private void runStartupCheck() {
  // The countdown runs only until the question has been answered once, because applyBooleanSetting
  // marks it as asked.
  if (!settings.isAutoplayAsked()) {
   if (DeviceUtils.canShowPrompt(this)) {
    startCountdown();
    // The subscription is made in the same main-thread call right after startCountdown, before any
    // tick or button press, so the PublishSubject cannot emit before it exists.
    disposables.add(exitSubject.subscribeOn(AndroidSchedulers.mainThread())
     .observeOn(AndroidSchedulers.mainThread())
     .subscribe(this::applyBooleanSetting));
   } else {
    // When no prompt can be shown, the question counts as asked and autoplay keeps its current
    // value; only an explanatory message appears.
    settings.setAutoplayAsked(true);
    MessageDialog dialog =
     new MessageDialog(
      this,
      getString(R.string.autoplay_message)
     );
    dialog.show();
   }
  }
 }

 private void applyBooleanSetting(Boolean enabled) {
  // Either answer marks the question as asked and stores autoplay, and the adapter redraws the
  // toggle.
  settings.setAutoplayAsked(true);
  settings.setAutoplay(enabled);
  listAdapter.refreshState();
 }

 private void requestUnlock() {
  // Locking asks for confirmation first, while unlocking applies at once.
  if (!settings.isLocked()) {
   ConfirmDialog dialog = new ConfirmDialog(
    this,
    getString(R.string.lock_menu_message),
    getString(R.string.cancel),
    getString(R.string.confirm),
    new ConfirmDialog.Listener() {
     @Override
     public void onCancel() {
     }

     @Override
     public void onConfirm() {
      applyLockState(true);
     }
    }
   );
   dialog.show();
  } else {
   applyLockState(false);
  }
 }

 private void unlockAndOpenDrawer() {
  // This runs after the lockdown password is accepted. It clears the local lockdown, so the drawer
  // can open, but the next device update that still reports lockdown differs from the field and
  // locks again.
  updateLockdownState(false);
  openDrawer();
 }

 private void applyLockState(boolean locked) {
  // The lock is written to settings, the view model and the adapter, so the menu row and stored
  // state agree.
  settings.setLocked(locked);
  viewModel.setLocked(locked);
  listAdapter.setLocked(locked);
 }

 private void updateDrawerLock() {
  if (drawerLayout != null) {
   // A pinned app is treated like lockdown: the drawer is locked and, if open, closed.
   if (lockdownLocked || DeviceUtils.isPinned(this)) {
    // 1: locked closed
    drawerLayout.setDrawerLockMode(1);
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
     drawerLayout.closeDrawer(GravityCompat.START);
    }
   } else {
    // 0: unlocked
    drawerLayout.setDrawerLockMode(0);
   }
  }
 }

 private void openDrawer() {
  drawerLayout.openDrawer(GravityCompat.START);
  ((MainBinding) binding).menuList.requestFocus();
 }

 private void onErrorRetryClick(View v) {
  MainViewModel model = getViewModel();
  if (model != null) {
   ErrorObject errorObject = model.error.getValue();
   // Retry opens the Wi-Fi settings only for the image error with the no-Wi-Fi drawable. Any other
   // error does nothing here.
   if (errorObject != null && errorObject.isImage() && errorObject.drawable == R.drawable.ic_no_wifi) {
    openWifiSettings();
   }
  }
 }

 private void onWifiButtonClick(View v) {
  openWifiSettings();
 }

 private void openWifiSettings() {
  startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
 }

 private void handleUpdate(AutoUpdate autoUpdate) {
  // Type 0 shows a prompt and type 1 a progress dialog, both ending in applyUpdate. Any other type
  // applies the update directly.
  switch (autoUpdate.type) {
   case 0:
   {
    new UpdatePromptDialog(this, updateService, autoUpdate, this::applyUpdate).show();
   }
   break;
   case 1:
   {
    new UpdateProgressDialog(this, updateService, autoUpdate, this::applyUpdate).show();
   }
   break;
   default:
    applyUpdate(autoUpdate);
    break;
  }
 }

 private void applyUpdate(AutoUpdate autoUpdate) {
  // Updates confirmed after onStop are dropped.
  if (!started) return;
  viewModel.applyUpdate(autoUpdate);
 }

 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  // Code 999 is the overlay permission screen from requestOverlayPermission. On return, the
  // adapter and sleep schedule reread their state.
  if (requestCode == 999) {
   if (listAdapter != null) {
    listAdapter.refreshState();
    sleepScheduler.refresh();
   }
  }
 }

 private void requestOverlayPermission() {
  // The intent is started only when an activity on the device can handle it.
  if (DeviceUtils.supportsOverlayPermission() && !Settings.canDrawOverlays(this)) {
   Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
    Uri.parse("package:" + getPackageName()));
   if (intent.resolveActivity(getPackageManager()) != null) {
    startActivityForResult(intent, 999);
   }
  }
 }

 private void installUiVisibilityListener() {
  getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChange);
 }

 private void removeUiVisibilityListener() {
  getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
 }

 private void handleCameraToggle() {
  CameraController cameraController = viewModel.cameraController;
  // State 0 toggles the camera setting and controller. Otherwise a missing permission is requested
  // with code 1, or the camera starts directly.
  if (cameraController.getState() == 0) {
   boolean enable = !settings.isCameraEnabled();
   settings.setCameraEnabled(enable);
   listAdapter.setCameraEnabled(enable);
   cameraController.setEnabled(enable);
  } else if (!CameraController.hasPermission(this)) {
   awaitingPermission = true;
   ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},
    1
   );
  } else {
   cameraController.start();
  }
 }

 private void onDisplayChanged() {
  // These methods run 500 ms after a dialog callback, when the activity may already be finishing
  // or destroyed.
  if (isFinishing() || isDestroyed()) return;
  listAdapter.refresh();
  viewModel.refreshEvent.setValue(RefreshEvents.layoutChanged());
  viewModel.reload();
 }

 private void onRefreshTimer() {
  if (isFinishing() || isDestroyed()) return;
  viewModel.refreshEvent.setValue(RefreshEvents.clockChanged());
  viewModel.reload();
 }

 private void onHeartbeat(Long time) {
  // The heartbeat reports whether the fragment manager is empty, that is, whether any content is
  // on screen.
  if (!started || isFinishing()) return;
  MainViewModel model = viewModel;
  if (model != null) {
   model.sendHeartbeat(FragmentHelper.isEmpty(getSupportFragmentManager()));
  }
 }

 private void startPeriodicCheck() {
  if (periodicTimer != null) {
   periodicTimer.dispose();
  }
  // The first heartbeat comes 1 minute after onStart, then one every 15 minutes. Any earlier timer
  // is disposed first, so a repeated start does not double the rate.
  periodicTimer = Observable.interval(
    1L,
    15L,
    TimeUnit.MINUTES)
   .observeOn(scheduler.mainThread())
   .subscribe(this::onHeartbeat);
 }

 private void scheduleMinuteTimer() {
  cancelMinuteTimer();
  // An interval of 0 or less disables the refresh. For example, 30 reloads every 30 minutes,
  // counted from the latest schedule.
  int interval = settings.getVideoRefreshInterval();
  if (interval > 0) {
   minuteTimer = Observable.interval(interval, TimeUnit.MINUTES)
    .observeOn(scheduler.mainThread())
    .subscribe(this::refreshResource);
  }
 }

 private void cancelPeriodicCheck() {
  if (periodicTimer != null) {
   periodicTimer.dispose();
   periodicTimer = null;
  }
 }

 private void cancelMinuteTimer() {
  if (minuteTimer != null) {
   minuteTimer.dispose();
   minuteTimer = null;
  }
 }

 private void refreshResource(Long time) {
  if (started && !isFinishing() && !isDestroyed()) {
   Resource resource = viewModel.getDevice();
   // Only a device reporting video is reloaded on the timer. Without a device, each tick does
   // nothing.
   if (resource != null && resource.isHaveVideo()) {
    viewModel.reload();
   }
  }
 }

 private void refreshView() {
  if (started && !isFinishing() && !isDestroyed()) {
   viewModel.reload();
  }
 }

 private void refreshBooleanUi(Boolean enabled) {
  // Changes arriving before setupViews has built the adapter are skipped.
  if (listAdapter != null) {
   listAdapter.setIndicator(enabled);
   listAdapter.notifyDataSetChanged();
  }
 }

 private void onPeriodicRefresh() {
  if (started && !isFinishing() && !isDestroyed()) {
   // The refresh timer is re-armed after the reload, so its next tick is a full interval away.
   viewModel.reload();
   scheduleMinuteTimer();
  }
 }

 private void onCountdownTick(CountdownDialog dialog, int[] count, Long time) {
  // At zero, the countdown answers true, closes the dialog and stops its own ticks.
  dialog.setSeconds(count[0]);
  if (count[0] == 0) {
   exitSubject.onNext(Boolean.TRUE);
   dialog.dismiss();
   countdownSubscription.dispose();
  }
 }
}
