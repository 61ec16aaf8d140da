/*
 * Holds the admin actions of the web-view activity: a chooser menu, a password prompt for
 * protected actions, and DoCommand, which carries out each action. showMenu picks the basic or
 * advanced item list, and each item either calls DoCommand directly or goes through
 * doProtectedCommand first. A typed password that doesn't match locally is handed to the page's
 * script, and the command is kept in mPendingCommand so that a later DoCommand call with UNKNOWN
 * runs it. The global TMWebConfig.DEBUG flag is shared with the menus, which use it to label and
 * guard the debug item.
 */
package com.norrovan.merchantapp.javascriptBindings;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.norrovan.merchantapp.MainActivity;
import com.norrovan.merchantapp.TMWebConfig;
import com.norrovan.merchantapp.TMWebView;
import com.norrovan.merchantapp.UpdatesActivity;

import org.json.JSONObject;

import java.util.ArrayList;

public class CommandManager {

    /**
     * UNKNOWN means "run the command kept in mPendingCommand". DO_DEBUG_START and DO_DEBUG_STOP
     * skip the password check in doProtectedCommand and fall to the default case in DoCommand.
     */
    public enum Command {
        QUIT,
        ADMINMENUPASSWORD,
        ADMINMENUTAG,
        RELOADNFC,
        ABOUT,
        RESTART,
        DEBUG,
        UNKNOWN,
        CHECK_FOR_UPDATE,
        DO_DEBUG_START, DO_DEBUG_STOP
    }

    /**
     * doProtectedCommand compares the typed text with this; any other text is passed to the page's
     * script for checking instead.
     */
    private static final String PASSWORD = "999999";
    private Context _context;
    private TMWebView _webView;
    public MainActivity activity;
    public boolean adminMenuEnabled = false;
    /**
     * Set only by UseBasicAdminMenu and never cleared here, so once set, every later showMenu call
     * shows the basic list.
     */
    private boolean basicAdminMenuEnabled = false;
    /**
     * filters, pendingIntent and mAdapter are read only by RELOADNFC; while mAdapter is null that
     * command does nothing.
     */
    private IntentFilter[] filters;
    private PendingIntent pendingIntent;
    private NfcAdapter mAdapter;
    public String mStartReason;

    /**
     * Written when a typed password fails the local check; DoCommand swaps it in for UNKNOWN.
     */
    private Command mPendingCommand;

    /**
     * The cast means the context must be a MainActivity, or construction throws
     * ClassCastException.
     */
    public CommandManager(Context context, TMWebView webView) {
        activity = (MainActivity) context;
        _context = context;
        _webView = webView;
    }

    /**
     * Callable from any thread: the Handler is created inside the UI-thread runnable, so it binds
     * to the main looper, and the no-argument loadUrl runs there 300 ms later.
     */
    public void DoReload() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _webView.loadUrl();
                    }
                }, 300);
            }
        });
    }

    /**
     * UNKNOWN is replaced by mPendingCommand before the switch, so a command held back for a
     * server-side password check can be run later.
     */
    public void DoCommand(Command command, String data) {
        if (command == Command.UNKNOWN) {
            command = mPendingCommand;
        }
        switch (command) {
            case QUIT:
                // Lock task mode is left before finishing, so the activity can close.
                activity.stopLockTask();
                activity.finish();
                break;
            case RESTART:

                // Schedule a relaunch, then kill the app.
                AlarmManager alm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                // The alarm must be set before killProcess, since nothing in this process runs
                // after it; 100 ms later it relaunches the context's own class.
                alm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, PendingIntent.getActivity(_context, 0, new Intent(_context, _context.getClass()), 0));
                android.os.Process.killProcess(android.os.Process.myPid());

                activity.finish();
                break;
            case ABOUT:
                String version;
                try {
                    // The version name is read from this app's own package info; if the lookup
                    // fails, the toast shows "N/A".
                    PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    version = "N/A";
                }


                Toast toast = Toast.makeText(activity, "Version: " + version, Toast.LENGTH_LONG);
                toast.show();

                break;
            case ADMINMENUPASSWORD:
                // Both admin-menu cases call the page's showAdminMenu function; the tag variant
                // passes true.
                _webView.loadUrl("javascript:showAdminMenu()");
                break;
            case ADMINMENUTAG:
                _webView.loadUrl("javascript:showAdminMenu(true)");
                break;
            case RELOADNFC:
                if (mAdapter != null) {
                    // Disabling first, then enabling, registers NFC foreground dispatch again with
                    // the current pendingIntent and filters.
                    mAdapter.disableForegroundDispatch(activity);
                    mAdapter.enableForegroundDispatch(activity, pendingIntent, filters, null);
                }
                break;
            case DEBUG:
                // Both branches flip the global flag and then reload the page, so it loads again
                // under the new setting.
                if (!TMWebConfig.DEBUG) {
                    TMWebConfig.DEBUG = true;
                    _webView.loadUrl();
                } else {
                    TMWebConfig.DEBUG = false;
                    _webView.loadUrl();
                }
                break;
            case CHECK_FOR_UPDATE:
                Intent i = new Intent(_context, UpdatesActivity.class);
                // NEW_TASK lets the activity start from a non-activity context; CLEAR_TOP brings
                // back an existing UpdatesActivity and closes anything above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                _context.startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a text-entry dialog. OK checks the text against PASSWORD and runs the command on a
     * match; on a mismatch it keeps the command and asks the page to look the text up. Cancel
     * hides the keyboard and closes the dialog.
     */
    void doProtectedCommand(final Command command) {
        final EditText editText = new EditText(_context);
        AlertDialog.Builder builder = new AlertDialog.Builder(_context)
                .setView(editText)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();

                    if (editText.getText() == null) {
                        return;
                    }

                    String pass = editText.getText().toString();

                    boolean passed;
                    // The debug start and stop commands pass without any password.
                    if (command != Command.DO_DEBUG_START && command != Command.DO_DEBUG_STOP) {
                        passed = pass.equals(PASSWORD);
                        if (!passed) {
                            mPendingCommand = command;
                            // Quote and escape the input, line breaks included, so it stays a JS
                            // string literal. evaluateJavascript runs the script as given, where a
                            // javascript: URL would be percent-decoded first.
                            String javascript = "session.getAdminUserByPassword(" + JSONObject.quote(pass) + ")";
                            _webView.evaluateJavascript(javascript, null);
                            return;
                        }
                    } else {
                        passed = true; // Always enable
                    }

                    if (passed) {
                        // Reached only when passed is true; the typed text is passed as data.
                        DoCommand(command, editText.getText().toString());
                    } else {
                        Toast toast = Toast.makeText(_context, "incorrect password!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) ->  {
                    // The keyboard is hidden explicitly before cancelling, since the EditText may
                    // still hold input focus.
                    InputMethodManager inputMethodManager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    dialog.cancel();
                });

        AlertDialog dialog = builder.create();
        // With FLAG_NOT_TOUCH_MODAL, touches outside the dialog reach the windows behind it.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.show();

        // Focus is requested for the text field only on API 28 and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            editText.requestFocus();
        }
    }

    public void UseBasicAdminMenu() {
        basicAdminMenuEnabled = true;
    }

    public void EnableAdminMenu(boolean enable) {
        adminMenuEnabled = enable;
    }

    public void showMenu() {
        if (basicAdminMenuEnabled) {
            showBasicMenu();
        } else {
            showAdvancedMenu();
        }
    }

    /**
     * The indices in onClick must match the add order: 0 Reload, 1 Restart, 2 Debug or Stop Debug,
     * 3 Check for Updates, 4 Quit.
     */
    void showBasicMenu() {
        ArrayList<CharSequence> menu = new ArrayList<>();
        menu.add("Reload");
        menu.add("Restart App");
        // Either label sits at index 2, so one case handles both directions of the debug toggle.
        if (!TMWebConfig.DEBUG) {
            menu.add("Debug");
        } else {
            menu.add("Stop Debug");
        }
        menu.add("Check for Updates");
        menu.add("Quit");
        AlertDialog dialog = new AlertDialog.Builder(_context)
                .setNegativeButton(android.R.string.cancel, null)
                .setItems(menu.toArray(new CharSequence[menu.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // clearCache(true) also drops disk-cached files before the delayed
                                // reload.
                                _webView.clearCache(true);
                                DoReload();
                                break;
                            case 1:
                                doProtectedCommand(Command.RESTART);
                                break;
                            case 2:
                                // Turning debug off runs at once; turning it on goes through the
                                // password prompt first.
                                if (TMWebConfig.DEBUG) {
                                    DoCommand(Command.DEBUG, null);
                                } else {
                                    doProtectedCommand(Command.DEBUG);
                                }
                                break;
                            case 3:
                                DoCommand(Command.CHECK_FOR_UPDATE, null);
                                break;
                            case 4:
                                doProtectedCommand(Command.QUIT);
                                break;
                        }
                    }
                }).create();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.show();
    }

    /**
     * The two admin items at indices 1 and 2 shift the rest: Restart is 3, Debug 4, Check for
     * Updates 5 and Quit 6, so cases must follow the same order.
     */
    void showAdvancedMenu() {
        ArrayList<CharSequence> menu = new ArrayList<CharSequence>();
        menu.add("Reload");
        menu.add("Admin Menu - Tag");
        menu.add("Admin Menu - Password");
        menu.add("Restart App");
        if (!TMWebConfig.DEBUG) {
            menu.add("Debug");
        } else {
            menu.add("Stop Debug");
        }
        menu.add("Check for Updates");
        menu.add("Quit");
        AlertDialog dialog = new AlertDialog.Builder(_context)
                .setNegativeButton(android.R.string.cancel, null)
                .setItems(menu.toArray(new CharSequence[menu.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                _webView.clearCache(true);
                                DoReload();
                                break;
                            case 1:
                                // The tag-based admin menu opens without a prompt; the password
                                // variant below goes through doProtectedCommand.
                                DoCommand(Command.ADMINMENUTAG, null);
                                break;
                            case 2:
                                doProtectedCommand(Command.ADMINMENUPASSWORD);
                                break;
                            case 3:
                                doProtectedCommand(Command.RESTART);
                                break;
                            case 4:
                                if (TMWebConfig.DEBUG) {
                                    DoCommand(Command.DEBUG, null);
                                } else {
                                    doProtectedCommand(Command.DEBUG);
                                }
                                break;
                            case 5:
                                DoCommand(Command.CHECK_FOR_UPDATE, null);
                                break;
                            case 6:
                                doProtectedCommand(Command.QUIT);
                                break;
                        }
                    }
                }).create();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.show();
    }

    /**
     * Safe to call from any thread, as the change runs on the UI thread. Per
     * WindowManager.LayoutParams, 0 to 1 sets the window's brightness and a negative value falls
     * back to the user's setting.
     */
    public void setScreenBrightness(final float brightness) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // Keep-screen-on is added to the window's other flags.
                lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                lp.screenBrightness = brightness;
                // The modified attributes apply only after being set back on the window.
                activity.getWindow().setAttributes(lp);
            }
        });
    }
}
