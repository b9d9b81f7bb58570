/*
 * Drives the light-color screen: a row of preset radio buttons and a hue bar feed picks into a
 * presenter that stores the color and sends it to the LED, while the presenter pushes stored
 * colors back through setColor. Touches on either control are consumed and a turn-on dialog shown
 * while the LED is off. selectedColor tracks the last pick for the learn-more screen, and
 * ignoreChanges keeps programmatic radio updates from being treated as user picks. The presenter
 * is created last in onViewCreated and released in onDestroyView.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.analytics.AnalyticsTracker;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.ui.view.MyRadioGroup;
import com.nortetia.roav.spectrum.util.AppLogger;

public class ColorPickerFragment extends HomeSubFragment implements ColorPickerContract {

  private static final String TAG = ColorPickerFragment.class.getSimpleName();
  private MyRadioGroup colorThemeGroup;
  private ColorPresenter presenter;
  private ColorPickerView colorPickerView;
  private com.afollestad.materialdialogs.MaterialDialog dialog;
  private FrameLayout carChargeImg;
  /**
   * Last color applied or previewed; handed to the explanation screen.
   */
  private int selectedColor = Color.WHITE;

  private View learnMoreView;

  /**
   * True only while setColor updates the controls, so the check listener skips that echo.
   */
  private boolean ignoreChanges = false;

  @Override protected int getLayoutId() {
    return R.layout.fragment_colorpicker;
  }

  /**
   * A color equal to a preset checks its radio button and hides the thumb; any other color clears
   * the radios and moves the thumb to its hue. ignoreChanges is set around this so that when
   * check(id) reaches themeCheckListener, the color is not saved again.
   */
  @Override public void setColor(final int color) {
    runOnUi(new Runnable() {
      @Override public void run() {
        ignoreChanges = true;

        int id = colorToRadioId(color);
        if (id == -1) {
          colorThemeGroup.clearCheck();
          colorPickerView.setColor(color);
        } else {
          colorThemeGroup.check(id);
          colorPickerView.hideThumb();
        }

        tintCarBackground(color);

        ignoreChanges = false;
      }
    });
  }

  @Override public void onShowPage() {
    super.onShowPage();
    AnalyticsTracker.trackEvent("Light Control", "LightControl_Launch");
  }

  @Override public void onViewCreated(View view, @Nullable Bundle bundle) {
    super.onViewCreated(view, bundle);

    learnMoreView = view.findViewById(R.id.to_learn_more_view);

    learnMoreView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onLearnMoreClick(v);
      }
    });

    // The learn-more link shows only when the alert ring is open; INVISIBLE keeps its layout
    // space.
    learnMoreView.setVisibility(LedController.getInstance().getAlertRingOpen() ? View.VISIBLE : View.INVISIBLE);
    colorThemeGroup = view.findViewById(R.id.color_theme_select);
    colorThemeGroup.setOnCheckedChangeListener(themeCheckListener);
    colorPickerView = view.findViewById(R.id.color_picker_view);
    colorPickerView.setOnColorChangedListener(colorChangeListener);
    colorThemeGroup.setInterceptListener(new MyRadioGroup.InterceptListener() {
      @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleInterceptTouch(ev);
      }
    });
    // Returning true consumes the touch before the view's own onTouchEvent, so the hue cannot be
    // dragged while the LED is off.
    colorPickerView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        boolean led_open = LedController.getInstance().getLedOpen();
        boolean handled = false;
        if (!led_open) {
          showTurnOnDialog();
          handled = true;
        }

        return handled;
      }
    });
    carChargeImg = view.findViewById(R.id.car_charge_img);

    // Must come after the views are found: the presenter's constructor calls setColor, which
    // touches the radio group, hue bar and car background.
    presenter = new ColorPickerPresenterImpl(this);
    createTurnOnDialog();
  }

  private void onLearnMoreClick(View v) {
    if (LedController.getInstance().getLedOpen()) {
      AnalyticsTracker.trackEvent("Light Control", "LightControl_More");
      ColorPickerExplanationActivity.start(getActivity(), selectedColor);
    } else {
      showTurnOnDialog();
    }
  }

  private boolean handleInterceptTouch(MotionEvent ev) {
    boolean led_open = LedController.getInstance().getLedOpen();
    boolean handle = false;
    if (!led_open) {
      showTurnOnDialog();
      handle = true;
    }

    return handle;
  }

  /**
   * Used for committed picks: tints, records and asks the presenter to save; previewColor differs
   * only in not saving.
   */
  private void applyColor(int color, boolean changing) {
    tintCarBackground(color);
    selectedColor = color;
    presenter.saveColor(color, changing);
  }

  /**
   * Every color except the exact blue preset is drawn at alpha 180; e.g. 0xFFFF0000 becomes
   * 0xB4FF0000, while blue keeps its own alpha.
   */
  private void tintCarBackground(int color) {
    int blue = getResources().getColor(R.color.blue);
    int colorToDraw = color;
    if (color != blue) {
      colorToDraw = Color.argb(180, Color.red(color), Color.green(color), Color.blue(color));
    }
    carChargeImg.setBackgroundColor(colorToDraw);
  }

  /**
   * Called on every drag move; the presenter sends it to the LED without storing it.
   */
  private void previewColor(int color) {
    tintCarBackground(color);
    selectedColor = color;
    presenter.previewColor(color);
  }

  private ColorPickerView.OnColorChangedListener colorChangeListener =
      new ColorPickerView.OnColorChangedListener() {
        // Fires on finger up or cancel and commits the final hue.
        @Override public void onColorChangeEnd(int color) {
          AppLogger.debug(TAG, "onColorChangeEnd:" + color);
          applyColor(color, false);

          Bundle additional = new Bundle();
          additional.putInt("Color", color);
          AnalyticsTracker.trackEvent("Light Control", "LightControl_Customize");
        }

        @Override public void onColorChanging(int color) {
          AppLogger.debug(TAG, "onColorChanging:" + color);
          previewColor(color);
        }

        // Starting a drag clears any preset so the radios no longer claim the color.
        @Override public void onColorBegin(int color) {
          AppLogger.debug(TAG, "onColorBegin:" + color);
          colorThemeGroup.clearCheck();
          applyColor(color, true);
        }
      };

  private void applyThemeColor(int color) {
    applyColor(color, false);
  }

  private MyRadioGroup.CheckedChangeCallback themeCheckListener =
      new MyRadioGroup.CheckedChangeCallback() {
        @Override
        public void onCheckedChanged(MyRadioGroup radioGroup, @IdRes final int checkedId) {
          // Skip checks made by setColor.
          if (ignoreChanges) return;

          // An id outside the seven presets leaves color at 0.
          int color = 0;
          switch (checkedId) {
            case R.id.radio_button_0:
              color = getResources().getColor(R.color.red);
              break;
            case R.id.radio_button_1:
              color = getResources().getColor(R.color.green);
              break;
            case R.id.radio_button_2:
              color = getResources().getColor(R.color.blue);
              break;
            case R.id.radio_button_3:
              color = getResources().getColor(R.color.yellow);
              break;
            case R.id.radio_button_4:
              color = getResources().getColor(R.color.purple);
              break;
            case R.id.radio_button_5:
              color = getResources().getColor(R.color.light_blue);
              break;
            case R.id.radio_button_6:
              color = getResources().getColor(R.color.orange_mix);
              break;
          }

          if (colorPickerView == null) return;

          // -1 means no button is checked, as after clearCheck, so only a real selection is
          // applied and tracked.
          if (radioGroup.getCheckedRadioButtonId() != -1) {
            colorPickerView.hideThumb();
            applyThemeColor(color);

            Bundle additional = new Bundle();
            additional.putInt("Color", color);
            AnalyticsTracker.trackEventWithBundle("Light Control", "LightControl_SelectColor", additional);
          }
        }
      };

  /**
   * Exact ARGB match against each preset resource; any other value, including a hue-bar color
   * close to a preset, returns -1.
   */
  private int colorToRadioId(int color) {
    Resources res = getResources();
    if (color == res.getColor(R.color.red)) {
      return R.id.radio_button_0;
    }
    if (color == res.getColor(R.color.green)) {
      return R.id.radio_button_1;
    }
    if (color == res.getColor(R.color.blue)) {
      return R.id.radio_button_2;
    }
    if (color == res.getColor(R.color.yellow)) {
      return R.id.radio_button_3;
    }
    if (color == res.getColor(R.color.purple)) {
      return R.id.radio_button_4;
    }
    if (color == res.getColor(R.color.light_blue)) {
      return R.id.radio_button_5;
    }
    if (color == res.getColor(R.color.orange_mix)) {
      return R.id.radio_button_6;
    }

    return -1;
  }

  @Override public void updateLearnMoreVisibility() {
    learnMoreView.setVisibility(LedController.getInstance().getAlertRingOpen() ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Shown at most once at a time, so repeated touches while the LED is off don't stack dialogs;
   * dialog is null until onViewCreated builds it.
   */
  public void showTurnOnDialog() {
    if (dialog != null && !dialog.isShowing()) {
      dialog.show();
    }
  }

  /**
   * Non-cancelable, so the user must pick a button; only the positive button acts, asking the
   * presenter to switch the LED on.
   */
  private void createTurnOnDialog() {
    dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity()).title(getString(R.string.has_to_turn_led_on)).positiveColor(
        getResources().getColor(R.color.bg_main)).positiveText(getText(R.string.yesSure)).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
        presenter.turnOnLed();
      }
    }).negativeColor(getResources().getColor(R.color.bg_main)).negativeText(getText(R.string.noThanks)).cancelable(false).build();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    AppLogger.debug(TAG, "onDestroyView");
    // Unregisters the presenter from the event bus so events stop reaching this destroyed view.
    if (presenter != null) {
      presenter.release();
    }
  }
}
