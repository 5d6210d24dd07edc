package com.mivivex.ziparchiver.rar7zip.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.sdk.kz;
import com.mivivex.ziparchiver.rar7zip.logging.DebugLogger;
import com.mivivex.ziparchiver.rar7zip.widgets.ProgressCircleView;

import java.util.Random;

public class LoadingDialog {
    private Dialog progressDialog;
    private Dialog secondaryDialog;
    private TextView percentText;
    private static LoadingDialog instance = null;
    public static LoadingDialog getInstance() {
        if (instance == null) instance = new LoadingDialog();
        return instance;
    }

    static Dialog getProgressDialog(LoadingDialog loadingDialog) {
        return loadingDialog.progressDialog;
    }

    private static String xor(char[] charArray) {
        for (int i = 0, len = charArray.length; len > i; i++)
            charArray[i] = (char) (charArray[i] ^ (i % 7 == 0 ? 20 : i % 7 == 1 ? 65 : i % 7 == 2 ? 114 : i % 7 == 3 ? 39 : i % 7 == 4 ? 47 : i % 7 == 5 ? 65 : 42));
        return new String(charArray).intern();
    }

    private static char[] toChars(String s) {
        char[] ch = s.toCharArray();
        if (ch.length <2)
            ch[0] = (char) (ch[0] ^ 42);
        return ch;
    }
    private void showIndeterminateDialog(final Activity activity, boolean hasPercentage, String loadingText) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.cancel();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            progressDialog = new Dialog(activity);

            RelativeLayout wholeLayout = new RelativeLayout(activity);

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.parseColor(textTable[15]), Color.parseColor(textTable[0])});
            gradientDrawable.setCornerRadius(10);

            wholeLayout.setBackground(gradientDrawable);
            /*Colors of spinning bar*/
            String[] allColors = {textTable[1], textTable[2], textTable[24], textTable[6], textTable[3], textTable[12], textTable[16],
                    textTable[11], textTable[5], textTable[18], textTable[14],textTable[5]};
            SpinnerAnimator spinnerAnimator = new SpinnerBuilder(this, activity)
                    .setColor(Color.parseColor(textTable[10]))
                    .setInterpolator(new DecelerateInterpolator())
                    .setBorderWidth(4)
                    .setDuration(8)
                    .setRadius(8f)
                    .setSpeed(2f)
                    .setMaxAlpha(2f)
                    .setStartOffset(3.4f)
                    .setReverse(false)
                    .setShowBorder(false)
                    .setShadow(true)
                    .setColors(new int[]{Color.parseColor(allColors[0] + ""),
                            Color.parseColor(allColors[1] + ""),
                            Color.parseColor(allColors[2] + ""),
                            Color.parseColor(allColors[3] + ""),
                            Color.parseColor(allColors[4] + ""),
                            Color.parseColor(allColors[5] + ""),
                            Color.parseColor(allColors[6] + ""),
                            Color.parseColor(allColors[7] + ""),
                            Color.parseColor(allColors[8] + ""),
                            Color.parseColor(allColors[9] + ""),
                            Color.parseColor(allColors[10] + ""),
                            Color.parseColor(allColors[11] + "")})
                    .build();

            RelativeLayout.LayoutParams lpSpinner = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpSpinner.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            lpSpinner.height = 30;

            ProgressBar spinner = new ProgressBar(activity, null, 0, android.R.style.Widget_Holo_ProgressBar_Horizontal);

            spinner.setIndeterminate(true);
            spinner.setIndeterminateDrawable(spinnerAnimator);
            spinner.setId(View.generateViewId());
            spinner.setLayoutParams(lpSpinner);

            wholeLayout.addView(spinner);

            RelativeLayout.LayoutParams lpFirst = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpFirst.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lpFirst.addRule(RelativeLayout.ABOVE, spinner.getId());

            TextView usageIntroductionText = new TextView(activity);
            usageIntroductionText.setText(textTable[9]);
            usageIntroductionText.setTextSize(15f);
            usageIntroductionText.setTextColor(Color.WHITE);
            usageIntroductionText.setLayoutParams(lpFirst);

            wholeLayout.addView(usageIntroductionText);

            RelativeLayout.LayoutParams lpSecond = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpSecond.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lpSecond.addRule(RelativeLayout.BELOW, spinner.getId());

            TextView loadingText_tv = new TextView(activity);
            loadingText_tv.setId(View.generateViewId());
            loadingText_tv.setText(textTable[21]);
            loadingText_tv.setTextSize(17f);
            loadingText_tv.setTextColor(Color.WHITE);
            loadingText_tv.setLayoutParams(lpSecond);

            wholeLayout.addView(loadingText_tv);


            RelativeLayout.LayoutParams lpThird = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpThird.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lpThird.addRule(RelativeLayout.BELOW, loadingText_tv.getId());

            TextView loadingTextPlaceHolder = new TextView(activity);

            loadingTextPlaceHolder.setId(View.generateViewId());
            loadingTextPlaceHolder.setGravity(Gravity.CENTER);
            loadingTextPlaceHolder.setText(loadingText);
            loadingTextPlaceHolder.setTextSize(13f);
            loadingTextPlaceHolder.setTextColor(Color.WHITE);
            loadingTextPlaceHolder.setLayoutParams(lpThird);
            wholeLayout.addView(loadingTextPlaceHolder);

            if (hasPercentage) {
                RelativeLayout.LayoutParams circleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                circleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                circleLayoutParams.addRule(RelativeLayout.BELOW, loadingTextPlaceHolder.getId());

                RelativeLayout circleLayout = new RelativeLayout(activity);
                circleLayout.setLayoutParams(circleLayoutParams);

                RelativeLayout.LayoutParams percentTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                percentTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                percentText = new TextView(activity);
                percentText.setId(View.generateViewId());
                percentText.setText("");
                percentText.setTextSize(20f);
                percentText.setTextColor(Color.WHITE);
                percentText.setLayoutParams(percentTextLayoutParams);
                circleLayout.addView(percentText);

                int progressBarSize = 20 * kz.c() / 100;
                RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(progressBarSize, progressBarSize);
                progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                progressBarLayoutParams.bottomMargin = 50;
                ProgressCircleView progressCircleView = new ProgressCircleView(activity);
                progressCircleView.setLayoutParams(progressBarLayoutParams);
                progressCircleView.animateProgress(100f, percentText);
                circleLayout.addView(progressCircleView);

                wholeLayout.addView(circleLayout);

            }

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(wholeLayout);
            progressDialog.setCanceledOnTouchOutside(false);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(progressDialog.getWindow().getAttributes());
            int dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.95);
            int dialogWindowHeight = (int) (displayMetrics.heightPixels * 0.90);
            lp.width = dialogWindowWidth;
            lp.height = dialogWindowHeight;
            progressDialog.getWindow().setAttributes(lp);

            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setLayout((int) (displayMetrics.widthPixels * .95), (int) (displayMetrics.heightPixels * .90));
            activity.runOnUiThread(new ShowDialogTask(this));
        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }


    private void showRandomDialog(final Activity activity, boolean hasPercentage, String loadingText) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.cancel();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {


            progressDialog = new Dialog(activity);

            RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout loadingLayout = new RelativeLayout(activity);
            loadingLayout.setLayoutParams(loadingLayoutParams);


            String[] allColorsFirst = {textTable[1], textTable[2], textTable[6], textTable[12], textTable[11], textTable[14], textTable[13]};
            String[] allColorsLast = {textTable[17], textTable[8], textTable[23], textTable[7], textTable[22], textTable[13], textTable[20]};

            Random rand = new Random();
            int index;
            index = rand.nextInt(allColorsFirst.length);
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{
                            Color.parseColor(allColorsFirst[index] + ""),
                            Color.parseColor(allColorsLast[index] + "")
                    });
            gradientDrawable.setCornerRadius(10);

            loadingLayout.setBackground(gradientDrawable);


            RelativeLayout.LayoutParams lpDot1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpDot1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            lpDot1.setMargins(0, 30, 0, 20);

            TextView dot1 = new TextView(activity);
            dot1.setId(View.generateViewId());
            dot1.setTextSize(10f);
            dot1.setTextColor(Color.WHITE);
            dot1.setText("");
            dot1.setLayoutParams(lpDot1);

            loadingLayout.addView(dot1);


            RelativeLayout.LayoutParams lpDot2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpDot2.addRule(RelativeLayout.CENTER_VERTICAL);
            lpDot2.addRule(RelativeLayout.LEFT_OF, dot1.getId());
            lpDot2.addRule(RelativeLayout.ALIGN_TOP, dot1.getId());


            TextView dot2 = new TextView(activity);
            dot2.setId(View.generateViewId());
            dot2.setTextSize(10f);
            dot2.setText("");
            dot2.setTextColor(Color.WHITE);

            dot2.setLayoutParams(lpDot2);
            loadingLayout.addView(dot2);


            RelativeLayout.LayoutParams lpDot3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpDot3.addRule(RelativeLayout.CENTER_VERTICAL);
            lpDot3.addRule(RelativeLayout.RIGHT_OF, dot1.getId());
            lpDot3.addRule(RelativeLayout.ALIGN_TOP, dot1.getId());


            TextView dot3 = new TextView(activity);
            dot3.setId(View.generateViewId());
            dot3.setTextSize(10f);
            dot3.setTextColor(Color.WHITE);
            dot3.setText("");

            dot3.setLayoutParams(lpDot3);

            loadingLayout.addView(dot3);

            RelativeLayout.LayoutParams lpFirst = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpFirst.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            lpFirst.addRule(RelativeLayout.ABOVE, dot1.getId());

            TextView usageIntroductionText = new TextView(activity);
            usageIntroductionText.setId(View.generateViewId());
            usageIntroductionText.setTextSize(17f);
            usageIntroductionText.setTextColor(Color.WHITE);
            usageIntroductionText.setText(textTable[4]);

            usageIntroductionText.setLayoutParams(lpFirst);

            loadingLayout.addView(usageIntroductionText);


            RelativeLayout.LayoutParams lpSecond = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpSecond.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lpSecond.addRule(RelativeLayout.BELOW, dot1.getId());

            TextView loadingTextPlaceHolder = new TextView(activity);

            loadingTextPlaceHolder.setId(View.generateViewId());
            loadingTextPlaceHolder.setTextSize(13f);
            loadingTextPlaceHolder.setTextColor(Color.WHITE);
            loadingTextPlaceHolder.setGravity(Gravity.CENTER);
            loadingTextPlaceHolder.setText(loadingText);
            loadingTextPlaceHolder.setLayoutParams(lpSecond);
            loadingLayout.addView(loadingTextPlaceHolder);




            if (hasPercentage) {

                RelativeLayout.LayoutParams circleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                circleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                circleLayoutParams.addRule(RelativeLayout.BELOW, loadingTextPlaceHolder.getId());

                RelativeLayout circleLayout = new RelativeLayout(activity);
                circleLayout.setLayoutParams(circleLayoutParams);

                RelativeLayout.LayoutParams percentTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                percentTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                percentText = new TextView(activity);
                percentText.setId(View.generateViewId());
                percentText.setText("");
                percentText.setTextSize(20f);
                percentText.setTextColor(Color.WHITE);
                percentText.setLayoutParams(percentTextLayoutParams);
                circleLayout.addView(percentText);

                int progressBarSize = 20 * kz.c() / 100;
                RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(progressBarSize, progressBarSize);
                progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                progressBarLayoutParams.bottomMargin = 50;
                ProgressCircleView progressCircleView = new ProgressCircleView(activity);
                progressCircleView.setLayoutParams(progressBarLayoutParams);
                progressCircleView.animateProgress(100f, percentText);
                circleLayout.addView(progressCircleView);

                loadingLayout.addView(circleLayout);

            }

            animateTexts(activity, dot2, dot1, dot3);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(loadingLayout);
            progressDialog.setCanceledOnTouchOutside(false);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(progressDialog.getWindow().getAttributes());
            int dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.95);
            int dialogWindowHeight = (int) (displayMetrics.heightPixels * 0.90);
            lp.width = dialogWindowWidth;
            lp.height = dialogWindowHeight;
            progressDialog.getWindow().setAttributes(lp);

            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.getWindow().setLayout((int) (displayMetrics.widthPixels * .95), (int) (displayMetrics.heightPixels * .90));
            activity.runOnUiThread(new ShowDialogLaterTask(this));

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public void showDialogVariant(final Activity activity, int variantType, boolean hasPercentage, String loadingText) {

        boolean fallbackEnabled = this.fallbackEnabled;

        try {
            switch (variantType) {
                case 0:
                    showRandomDialog(activity, hasPercentage, loadingText);
                    if (!fallbackEnabled) break;
                case 1:
                    showIndeterminateDialog(activity, hasPercentage, loadingText);
                    break;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean fallbackEnabled;
    public void animateTexts(Activity activity, TextView dot1, TextView dot2, TextView dot3) {
        int width;
        int padding = 50;
        int animationDuration = 1500;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = (int) (displayMetrics.widthPixels * 0.95);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }


        try {
            ValueAnimator firstAnimator = ObjectAnimator.ofFloat(dot1, "",
                    dot1.getX() - padding,
                    width / 2 + 10,
                    width / 2 + 25,
                    width / 2 + 50,
                    .94f * width, width + 5f);
            firstAnimator.setDuration(animationDuration);
            firstAnimator.setRepeatCount(0);

            firstAnimator.setRepeatMode(ValueAnimator.REVERSE);
            firstAnimator.addListener(new FirstDotAnimatorListener(this));


            ValueAnimator secondAnimator = ObjectAnimator.ofFloat(dot2, "",
                    dot2.getX() - padding,
                    width / 2.1f + 10,
                    width / 2.1f + 25,
                    width / 2.1f + 50,
                    .94f * width, width + 5f);
            secondAnimator.setDuration(animationDuration + 500);
            secondAnimator.setRepeatCount(0);

            secondAnimator.setStartDelay(100);
            secondAnimator.setRepeatMode(ValueAnimator.REVERSE);
            secondAnimator.addListener(new SecondDotAnimatorListener(this));


            ValueAnimator thirdAnimator = ObjectAnimator.ofFloat(dot3, "",
                    dot3.getX() - padding,
                    width / 2.2f + 10,
                    width / 2.2f + 25,
                    width / 2.2f + 50,
                    .94f * width, width + 5f);
            thirdAnimator.setDuration(animationDuration + 1000);
            thirdAnimator.setRepeatCount(0);
            thirdAnimator.setStartDelay(300);

            thirdAnimator.setRepeatMode(ValueAnimator.REVERSE);
            thirdAnimator.addListener(new ThirdDotAnimatorListener(this));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(secondAnimator, thirdAnimator, firstAnimator);
            animatorSet.start();
            animatorSet.addListener(new LoopAnimatorListener(this,animatorSet));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private static final String[] textTable;
    // Decodes the packed string table into textTable
    static {
        String[] decoded = new String[25];
        int length = "".length();
        char chunkLength = '\u0007';
        int count = 0;
        String source = "";
        int pos = -1;
        outer:
        while (true) {
            pos++;
            String chunk = source.substring(pos, pos + chunkLength);
            int state = -1;
            while (true) {
                String value = xor(toChars(chunk));
                if (state != 0) {
                    int next = count + 1;
                    decoded[count] = value;
                    pos += chunkLength;
                    if (pos < length) {
                        chunkLength = source.charAt(pos);
                        count = next;
                        break;
                    }
                    source = "";
                    length = "".length();
                    count = next;
                    pos = -1;
                    chunkLength = '\u0006';
                } else {
                    int next = count + 1;
                    decoded[count] = value;
                    pos += chunkLength;
                    if (pos >= length) {
                        textTable = decoded;
                        break outer;
                    }
                    chunkLength = source.charAt(pos);
                    count = next;
                }
                pos++;
                chunk = source.substring(pos, pos + chunkLength);
                state = 0;
            }
        }
    }

    public void showProgress(final Activity activity, boolean hasPercentage, String loadingText) {
        try {
            Random rand = new Random();
            int index = rand.nextInt(2);

            DebugLogger.getInstance().logLong(textTable[19] + index);
            showDialogVariant(activity, index, hasPercentage, loadingText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setSecondaryDialog(Dialog secondaryDialog) {
        this.secondaryDialog = secondaryDialog;
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }

}
