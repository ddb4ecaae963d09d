/*
 * Demo screen that walks through the SDK flow: init, login, enter game, then role update, payment
 * and account switch. Each public method taking a View calls one WeldeNo method. Its callback
 * disables the current button and enables the next step's, so steps unlock in order. Role id and
 * pay amount come from small input dialogs and are kept in fields that doEnterGame and callPay
 * read. Lifecycle, back key, configuration changes and activity results are forwarded to WeldeNo.
 */
package com.weldeno.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.weldeno.api.WeldeNo;
import com.weldeno.api.Config;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.ExitCallBack;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.api.UpdateRoleCallBack;

public class DemoMainActivity extends Activity {

    private static final int ROLE_LEVEL = 20;
    /**
     * Not final: enterGame overwrites it with the id typed by the user, and doEnterGame passes it
     * to the SDK.
     */
    private static String ROLE_ID = "123";
    private static final String ROLE_NAME = "叶孤城";
    private static final String SERVER_NO = "10028";
    private static final String SERVER_NAME = "双线一区";
    private static final String GAME_PAY_EXTRA = "game_pay_extra";
    private static final String GAME_NOTIFY_URL = "http://pay.sdk.example/main/cpCallback";
    private static final String GAME_MONEY_NAME = "钻石";
    private static final int GAME_MONEY = 1;
    /**
     * Amount parsed in the pay dialog and passed to onlinePay by callPay.
     */
    private float MONEY = 0.1f;

    private View btnInit;
    private View btnLogin;
    private View btnEnterGame;
    private View btnRoleUpdate;
    private View btnPay;
    private View btnSwitchAccount;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_activity_main);
        // Applied right after setContentView to this activity's window.
        displayCutout(getWindow());

        context = this;

        btnInit = findViewById(R.id.btn_init);
        btnLogin = findViewById(R.id.btn_login);
        btnEnterGame = findViewById(R.id.btn_entergame);
        btnRoleUpdate = findViewById(R.id.btn_updateRole);
        btnPay = findViewById(R.id.btn_pay);
        btnSwitchAccount = findViewById(R.id.btn_switch);
    }

    public static void displayCutout(final Window window) {
        final WindowManager.LayoutParams lp = window.getAttributes();
        // From API 28, short-edges mode lets content extend into the display cutout. From API 16
        // the layout flags let content draw under the status bar while keeping stable insets.
        if (Build.VERSION.SDK_INT >= 28) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        final View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= 16) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void setOritation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("设置横竖屏");
        builder.setPositiveButton("竖屏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        builder.setNegativeButton("横屏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        })
                .create().show();
    }


    private boolean isPortrait() {
        int mOrientation = getResources().getConfiguration().orientation;
        return mOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void init(View view) {
        Config config = new Config();
        config.hideFloatBall = true;
        // Orientation is read from the current configuration and passed as a Configuration
        // constant. All three callbacks end the same way, disabling init and enabling login,
        // whether init finished, the update dialog closed or exit was reported.
        WeldeNo.init(this, isPortrait() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE, new InitCallBack() {
            @Override
            public void initFinished(boolean networkException) {
                btnInit.setEnabled(false);
                btnLogin.setEnabled(true);
                Toast.makeText(context, "init finished:" + networkException, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDialogClosed() {
                btnInit.setEnabled(false);
                btnLogin.setEnabled(true);
                Toast.makeText(context, "init updateDialogClosed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void exit() {
                btnInit.setEnabled(false);
                btnLogin.setEnabled(true);
                Toast.makeText(context, "init exit", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void login(View view) {
        // On success, login is disabled and enter game enabled; the SDK's exit callback closes the
        // activity.
        WeldeNo.login(this, new LoginCallBack() {
            @Override
            public void failed(String err) {
                Toast.makeText(context, "login failed:" + err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String name, String uid, String token) {
                btnLogin.setEnabled(false);
                btnEnterGame.setEnabled(true);

                String regType = WeldeNo.getRegType();

                Toast.makeText(context, "login success_" + name + "_" + uid + "_" + regType, Toast.LENGTH_LONG).show();
            }

            @Override
            public void exit() {
                finish();
            }
        }, true);
    }

    public void enterGame(View view) {

        final EditText et = new EditText(this);
        et.setHint("角色id");
        et.setText(ROLE_ID);
        // Number input only. An empty entry is rejected with a toast and the previous ROLE_ID is
        // kept.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this).setTitle("修改角色id")
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = et.getText().toString().trim();
                        if(TextUtils.isEmpty(s)){
                            Toast.makeText(getApplicationContext(),"不能为空",Toast.LENGTH_SHORT).show();
                        }else{
                            ROLE_ID=s;
                            doEnterGame();
                        }
                    }
                }).show();
    }

    private void doEnterGame() {
        // Not cancelable, so the user waits until success or exit; both paths dismiss it first.
        final ProgressDialog progressDialog=ProgressDialog.show(this,"","Loading");
        progressDialog.setCancelable(false);
        WeldeNo.enterGame(DemoMainActivity.this, SERVER_NO, SERVER_NAME, ROLE_ID, ROLE_NAME, ROLE_LEVEL, new EnterGameCallBack() {
            @Override
            public void success() {
                progressDialog.dismiss();
                btnEnterGame.setEnabled(false);
                btnRoleUpdate.setEnabled(true);
                btnSwitchAccount.setEnabled(true);
                btnPay.setEnabled(true);

                toast("进入游戏成功");
            }

            @Override
            public void exit() {
                progressDialog.dismiss();
                finish();
            }
        });
    }

    public void updateRole(View v) {
        WeldeNo.updateLevel(ROLE_NAME, ROLE_LEVEL, new UpdateRoleCallBack() {
            @Override
            public void success() {
                toast("updateRole success");
            }

            @Override
            public void failed(String code) {
                toast("updateRole failed:" + code);
            }
        });
    }

    public void pay(View v) {
        final EditText et = new EditText(this);
        et.setHint("输入充值金额元(>=0.1)");
        et.setText("0.1");
        // Decimal number input; the check below allows at most one digit after the point.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        new AlertDialog.Builder(this).setTitle("设置充值金额")
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String s = et.getText().toString().trim();
                        if (TextUtils.isEmpty(s)) {
                            Toast.makeText(getApplicationContext(), "不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                MONEY = Float.valueOf(s);
                                // Example: "2.5" splits into "2" and "5", one fraction digit, so
                                // callPay runs. "0.15" gives "15", two digits, so only a toast
                                // appears. Text that Float.valueOf cannot parse lands in the catch
                                // with the same toast.
                                String[] ets = s.split("\\.");
                                if (ets != null && ets.length > 1 && ets[1].length() > 1) {
                                    Toast.makeText(getApplicationContext(), "请输入正确的格式", Toast.LENGTH_SHORT).show();
                                } else {
                                    callPay();
                                }

                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "请输入正确的格式", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).show();

    }

    public void callPay() {
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示(非SDK弹出)").setMessage("正在模拟生成游戏订单号")
                .show();
        // The order number is fetched off the UI thread and followed by a 700 ms pause. Dismissing
        // the dialog and calling onlinePay touch the UI, so they are posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String payNo = HttpUtil.getGameServerOrderNo();
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        WeldeNo.onlinePay(DemoMainActivity.this, payNo, MONEY, GAME_MONEY, GAME_MONEY_NAME, GAME_PAY_EXTRA, GAME_NOTIFY_URL, new PayCallBack() {
                            @Override
                            public void success(String orderNo) {
                                toast("sdk订单号：" + orderNo);
                            }

                            @Override
                            public void failed(String err) {
                                toast(err);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    public void switchAccount(View v) {
        // Disabled at once so it cannot be pressed twice; only a later successful doEnterGame
        // enables it again.
        btnSwitchAccount.setEnabled(false);
        WeldeNo.switchAccount(DemoMainActivity.this, new SwitchAccountCallBack() {
            @Override
            public void finish() {
                btnEnterGame.setEnabled(false);
                btnRoleUpdate.setEnabled(false);
                btnPay.setEnabled(false);

                // After the switch, enter game, role update and pay are disabled and login runs
                // again. Its success enables only enter game, so the player must re-enter before
                // updating or paying.
                WeldeNo.login(DemoMainActivity.this, new LoginCallBack() {
                    @Override
                    public void failed(String err) {
                        toast("登录或注册错误：" + err);
                    }

                    @Override
                    public void success(String name, String uid, String token) {
                        String regType = WeldeNo.getRegType();
                        toast("欢迎您, " + name + "_" + regType);
                        btnEnterGame.setEnabled(true);
                    }

                    @Override
                    public void exit() {
                        DemoMainActivity.this.finish();
                    }
                }, false);
            }
        });
    }

    public void test(View view) {


    }

    public void test2(View view) {


    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle callback forwards the activity to the SDK after the superclass call.
        WeldeNo.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        WeldeNo.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        WeldeNo.onStop(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every back press goes to the SDK, which decides when to call exit. Returning false
        // reports the key as not consumed by this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WeldeNo.handleBackAction(this, new ExitCallBack() {
                @Override
                public void exit() {
                    finish();
                }
            });
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs for configuration changes the activity handles itself; the SDK is told after the
        // superclass call.
        WeldeNo.orientationChanged(DemoMainActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the SDK's pay status handler, whatever its request code.
        WeldeNo.handleCHPayStatus(this, data, requestCode, resultCode);
    }
}
