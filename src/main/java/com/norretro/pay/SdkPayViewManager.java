/*
 * Keeps one SdkPayDialog registered and forwards static calls to it; each forwarding method does
 * nothing when there is no manager or no dialog. init registers the dialog. destroy unregisters it
 * and then shows any result SdkPayResultDialog held back meanwhile. Two helpers treat a
 * ViewGroup's children as a stack: addBasePayView pushes a view with its start animation, and
 * doViewBackPressed pops the top view midway through its end animation. payViewStatistics sends
 * events under the dialog's statistics id.
 */
package com.norretro.pay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.norretro.viewinterface.BasePayView;
import com.ixrodex.sdk.push.PushService;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkPayViewManager {

    /**
     * Created on the first getManager call and never reset; destroy only clears payDialog.
     */
    private static SdkPayViewManager instance;

    private SdkPayViewManager() {
    }

    private SdkPayDialog payDialog;

    /**
     * True from init() until destroy(), whatever the window's visibility.
     */
    public static boolean isPayDialogShowing() {
        return instance != null && instance.payDialog != null;
    }

    public static SdkPayViewManager getManager() {
        if (instance == null) {
            instance = new SdkPayViewManager();
        }
        return instance;
    }

    public void init(SdkPayDialog payDialog) {
        this.payDialog = payDialog;
    }

    /**
     * Clears the dialog first so isPayDialogShowing is false, then flushes any held result. The
     * flush runs even if no manager was ever created.
     */
    public static void destroy() {
        if (instance != null) {
            instance.payDialog = null;
        }
        SdkPayResultDialog.showCacheResultDialog();
    }

    /**
     * Returns null when no dialog is registered.
     */
    public static Activity getOwnerActivity() {
        return instance != null && instance.payDialog != null ? instance.payDialog.getOwnerActivity() : null;
    }

    public static void doBackPressed() {
        if (instance != null && instance.payDialog != null) {
            instance.payDialog.onBackPressed();
        }
    }

    public static void showLoadingView() {
        if (instance != null && instance.payDialog != null) {
            instance.payDialog.showLoadingView();
        }
    }

    public static void hideLoadingView() {
        if (instance != null && instance.payDialog != null) {
            instance.payDialog.hideLoadingView();
        }
    }

    public static void dialogDismiss() {
        if (instance != null && instance.payDialog != null) {
            instance.payDialog.dismiss();
        }
    }

    /**
     * Views that are not BasePayView are ignored; otherwise the view is added and the dialog is
     * refreshed for it.
     */
    public static void doAddView(View basePayView) {
        if (instance != null && instance.payDialog != null) {
            if (basePayView instanceof BasePayView) {
                instance.payDialog.addBasePayView(basePayView);
                instance.payDialog.updateView((BasePayView) basePayView);
            }
        }
    }

    public static void updateBaseView(View basePayView) {
        if (instance != null && instance.payDialog != null) {
            if (basePayView instanceof BasePayView) {
                instance.payDialog.updateView((BasePayView) basePayView);
            }
        }
    }

    /**
     * Pushes subView only when the parent already has a child and the top child is a different
     * screen. Screens differ by class name, or, when both are BasePayView, by getClassTag. An
     * empty parent or a repeat of the top screen adds nothing. The add is posted so it runs on a
     * later pass of the view's message queue.
     */
    public static void addBasePayView(final ViewGroup parentView, final View subView) {
        if (subView != null && parentView.getChildCount() > 0) {
            View oldView = parentView.getChildAt(parentView.getChildCount() - 1);

            if (!oldView.getClass().getName().equals(subView.getClass().getName())
                    || (oldView instanceof BasePayView && subView instanceof BasePayView
                    && !((BasePayView) oldView).getClassTag().equals(((BasePayView) subView).getClassTag()))) {
                parentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parentView.addView(subView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        showStartAnimation(subView, null);
                    }
                }, 0);
            }
        }
    }

    /**
     * Returns true when the back press was handled. The parent itself gets the first chance
     * through doViewGoBack; otherwise the top child is popped if at least two children exist. A
     * single child is never removed.
     */
    public static boolean doViewBackPressed(final ViewGroup parent) {
        if (parent == null) {
            return false;
        } else if (parent instanceof BasePayView) {
            if (((BasePayView) parent).doViewGoBack()) {
                return true;
            }
        }
        if (parent.getChildCount() > 1) {
            final View topView = parent.getChildAt(parent.getChildCount() - 1);
            final View secondView = parent.getChildAt(parent.getChildCount() - 2);
            long duration = showEndAnimation(parent.getChildAt(parent.getChildCount() - 1), null);
            // The pop runs halfway through the end animation: a 300 ms animation removes the view
            // after 150 ms. With no animation it is posted with no delay.
            parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view underneath is made visible again before the top view is removed.
                    secondView.setVisibility(View.VISIBLE);
                    if (topView instanceof BasePayView) {
                        ((BasePayView) topView).onDestroy();
                    }
                    if (secondView instanceof BasePayView) {
                        ((BasePayView) secondView).onReturn();
                    }

                    parent.removeView(topView);

                    // A dialog closed before this delayed task runs has nothing to refresh.
                    if (secondView instanceof BasePayView && instance.payDialog != null) {
                        instance.payDialog.updateView((BasePayView) secondView);
                    }
                }
            }, duration / 2);
            return true;
        }
        return false;
    }

    /**
     * Any exception while building or starting the animation is ignored, so the view still
     * appears, just without animation.
     */
    private static void showStartAnimation(View view, Animation.AnimationListener listener) {
        if (view instanceof BasePayView) {
            try {
                view.startAnimation(((BasePayView) view).getStartAnimation(listener));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the animation length so the caller can time the removal. It returns 0 for views that
     * are not BasePayView or when the animation fails.
     */
    private static long showEndAnimation(View view, Animation.AnimationListener listener) {
        if (view instanceof BasePayView) {
            try {
                Animation animation = ((BasePayView) view).getEndAnimation(listener);
                view.startAnimation(animation);
                return animation.getDuration();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public static void closeAllCoinsChargeView() {
        if (instance != null && instance.payDialog != null) {
            instance.payDialog.removeAllCoinsChargeView();
        }
    }

    public static void payViewStatistics(int id, String data) {
        if (instance != null && instance.payDialog != null) {
            int statisticsId = instance.payDialog.getStatisticsId();
            // A statistics id of zero or less turns the events off. str1 is added only for
            // non-empty data. If a put fails, the message is still sent with whatever fields were
            // set.
            if (statisticsId > 0) {
                JSONObject json = new JSONObject();
                try {
                    json.put("id", id);
                    if (data != null && data.length() > 0) {
                        json.put("str1", data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PushService.sendSocketData(getOwnerActivity(), statisticsId, json);
            }
        }
    }
}
