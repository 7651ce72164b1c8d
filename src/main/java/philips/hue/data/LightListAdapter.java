/*
 * Shows lights as rows with an on/off switch, a brightness slider, a color button and an
 * unreachable label. User input on those rows becomes calls on a LightChangeListener or opens a
 * settings screen. The mutators clear, setLights, addLight, updateLight and removeLight change the
 * lights and, except for updateLight, the brightnessVisible flags, then notify the RecyclerView.
 * Each row holder remembers the Light and position from its last bind, and its listeners act on
 * that light.
 */
package philips.hue.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.philips.hue.R;
import com.philips.lighting.hue.sdk.utilities.PHUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import philips.hue.lights.LightSettingActivity;
import philips.hue.lights.LightChangeListener;
import philips.hue.model.Light;
import philips.hue.model.LightState;
import philips.hue.utils.DrawableUtils;
import philips.hue.utils.UiUtils;

/**
 * RecyclerView adapter for the light list. brightnessVisible is meant to run parallel to lights,
 * one expanded flag per row index, because bind() and the brightness button read and write it by
 * position.
 */
public class LightListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * May be null; in that case the switch and slider listeners send nothing.
   */
  private LightChangeListener controller;
  private List<Light> lights;
  private Context context;
  // whether the brightness control of each row is expanded
  private List<Boolean> brightnessVisible = new ArrayList<>();

  public LightListAdapter(Context context, final LightChangeListener controller) {
    this.context = context;
    this.controller = controller;
    this.lights = new ArrayList<>();

    for (int i = 0; i < lights.size(); i++) {
      brightnessVisible.add(false);
    }
  }

  /**
   * Linear search by identifier that returns the first match, or null when no light matches.
   */
  public Light findLight(String id) {
    for (Light light : lights) {
      if (light.getIdentifier().equals(id)) {
        return light;
      }
    }

    return null;
  }

  /**
   * Clears both lists together so their indices stay aligned, then redraws every row.
   */
  public void clear() {
    lights.clear();
    brightnessVisible.clear();
    notifyDataSetChanged();
  }

  /**
   * Keeps the caller's list object itself, so later addLight and removeLight calls change that
   * same list.
   */
  public void setLights(List<Light> lights) {
    this.lights = lights;

    for (int i = 0; i < this.lights.size(); i++) {
      brightnessVisible.add(false);
    }

    notifyDataSetChanged();
  }

  /**
   * Adds a collapsed flag along with the light, so the new row has the same index in both lists.
   */
  public void addLight(Light light) {
    lights.add(light);
    brightnessVisible.add(false);
    notifyDataSetChanged();
  }

  /**
   * Returns the live list; changes made through it are not mirrored in brightnessVisible and are
   * not announced to the RecyclerView.
   */
  public List<Light> getLights() {
    return lights;
  }

  /**
   * Matches by identifier and copies state and name onto the stored object, so holders still
   * referencing it see the new values; only that row is rebound. An unknown identifier changes
   * nothing.
   */
  public void updateLight(Light light) {
    for (int i = 0; i < lights.size(); ++i) {
      Light currentLight = lights.get(i);

      if (currentLight.getIdentifier().equals(light.getIdentifier())) {
        currentLight.setState(light.getState());
        currentLight.setName(light.getName());

        notifyItemChanged(i);

        return;
      }
    }
  }

  /**
   * i counts the lights before the match, which is the removed light's index, and the same slot is
   * dropped from brightnessVisible.
   */
  public void removeLight(Light light) {
    int i = 0;

    for (Iterator<Light> it = lights.iterator(); it.hasNext(); ) {
      Light currentLight = it.next();

      if (light.getIdentifier().equals(currentLight.getIdentifier())) {
        it.remove();

        break;
      }

      ++i;
    }

    this.brightnessVisible.remove(i);

    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return lights.size();
  }

  @Override
  public int getItemViewType(int position) {
    // There is a single row layout, so every position reports the same type.
    return 1;
  }

  /**
   * The cast holds because onCreateViewHolder only ever creates LightListHolder.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((LightListHolder) holder).bind(position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // With attachToRoot false, the parent supplies the layout params and the RecyclerView adds the
    // view itself.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_light_list, parent, false);
    return new LightListHolder(view);
  }

  /**
   * Inner rather than static, so its listeners can reach the adapter's lights, brightnessVisible,
   * controller and context.
   */
  class LightListHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_group_light)
    AppCompatImageView mIvGroupLight;
    @BindView(R.id.tv_light_name)
    TextView mTvName;
    @BindView(R.id.main_layout_group_list)
    LinearLayout mMainLayout;
    @BindView(R.id.ll_group_bg)
    LinearLayout mBgLayout;
    @BindView(R.id.switch_on_off)
    SwitchCompat mLightSwitch;
    @BindView(R.id.brightness_seekbar)
    AppCompatSeekBar mBrightnessSeekbar;
    @BindView(R.id.ib_color_picker)
    AppCompatImageButton mColorPickerIb;
    @BindView(R.id.ib_brightness)
    AppCompatImageButton mBrightnessIb;
    @BindView(R.id.ll_brightness_control)
    LinearLayout mLlBrightnessControl;
    @BindView(R.id.ll_light_name)
    View mLightNameContainer;
    @BindView(R.id.tv_unreachable)
    TextView mUnreachableTv;
    @BindView(R.id.lyt_container)
    SwipeLayout swipeLayout;
    /**
     * Set by bind and read by the listeners, so a recycled holder acts on whichever light it was
     * last bound to.
     */
    private Light light;
    private int position;

    /**
     * A single listener shared by three views, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.ib_color_picker:
            // Pressing the color button on a light that is off does nothing. This matters because
            // bind attaches this listener to reachable lights whether they are on or off.
            if (light.getState().getOn()) {
              controller.showColorPicker(light, lightColor());
            }

            break;
          case R.id.ib_brightness:
            if (mLlBrightnessControl.getVisibility() == View.GONE) {
              mLlBrightnessControl.setVisibility(View.VISIBLE);
              // Recording the choice by position lets bind restore the open or closed panel when
              // this row is bound again.
              brightnessVisible.set(position, true);
            } else {
              mLlBrightnessControl.setVisibility(View.GONE);
              brightnessVisible.set(position, false);
            }

            break;
          case R.id.main_layout_group_list:
            Intent intent = new Intent(context, LightSettingActivity.class);
            // Sends the row's light to the settings screen as the "light_key" extra.
            intent.putExtra("light_key", light);

            context.startActivity(intent);

            break;
        }
      }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      // Only releasing the slider is reported, so one drag sends one brightness value in the 0 to
      // 254 range.
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (controller != null) {
          controller.onBrightnessChanged(light.getIdentifier(), seekBar.getProgress());
        }
      }
    };

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Sends the light's stored brightness (null for a light that has none) together with the new
        // on/off value.
        if (controller != null) {
          controller.onStateChanged(light.getIdentifier(), isChecked, light.getState().getBrightness());
        }
      }
    };

    public LightListHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    /**
     * Starts from yellow and replaces it only when the state allows. In XY mode with an xy list,
     * the first two values go through PHUtilities.colorFromXY. In CT mode with a ct value, the
     * color comes from UiUtils. Any other mode, or a null xy or ct value, keeps yellow.
     */
    private int lightColor() {
      int color = Color.YELLOW;
      float[] xy = new float[2];
      if (light.getState().getColormode() == LightState.ColorMode.XY) {
        if (light.getState().getXy() != null) {
          xy[0] = light.getState().getXy().get(0);
          xy[1] = light.getState().getXy().get(1);
          color = PHUtilities.colorFromXY(xy, "");
        }
      } else if (light.getState().getColormode() == LightState.ColorMode.CT) {
        if (light.getState().getCt() != null) {
          color = UiUtils.getColorTemperatureColor(context, light.getState().getCt());
        }
      }

      return color;
    }

    /**
     * Gray look for lights that are off or unreachable. It also detaches the color and brightness
     * button listeners, so those buttons do nothing, and shows the color button and hides the
     * brightness panel, whatever the row's earlier light left.
     */
    private void applyDisabledStyle() {
      mTvName.setTextColor(ContextCompat.getColor(context, R.color.grey_25));
      mBgLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.disabled_gray));

      // mutate gives this row its own drawable state, so the gray filter does not reach other
      // views sharing the same drawable.
      mIvGroupLight.getDrawable().mutate().setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP));

      mColorPickerIb.setVisibility(View.VISIBLE);
      mColorPickerIb.setImageResource(DrawableUtils.getTypeDrawable(light.getType()));
      mColorPickerIb.setColorFilter(UiUtils.grayscaleFilter());
      mColorPickerIb.setOnClickListener(null);

      mBrightnessIb.getDrawable().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
      mBrightnessIb.setOnClickListener(null);
      mLlBrightnessControl.setVisibility(View.GONE);
    }

    public void bind(int position) {
      swipeLayout.setSwipeEnabled(false);

      this.light = lights.get(position);
      mIvGroupLight.setImageResource(DrawableUtils.getModelDrawable(light.getModelid()));

      this.position = position;
      mTvName.setText(light.getName());

      // The listener is removed before setChecked, so setting the switch from data does not fire
      // onStateChanged; it is reattached further down only for reachable lights.
      mLightSwitch.setOnCheckedChangeListener(null);
      mLightSwitch.setChecked(light.getState().getOn());

      int color = lightColor();

      // If there is no brightness, the slider keeps whatever progress the recycled row last
      // showed.
      if (light.getState().getBrightness() != null) {
        mBrightnessSeekbar.setProgress(light.getState().getBrightness());
      }

      // 254 is the top of the brightness scale used here; the progress sent to onBrightnessChanged
      // comes from this range.
      mBrightnessSeekbar.setMax(254);
      // Tints the slider track and thumb with the light's color; mutate keeps the tint on this row
      // only.
      mBrightnessSeekbar.getProgressDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
      mBrightnessSeekbar.getThumb().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
      mBrightnessSeekbar.setOnSeekBarChangeListener(seekBarListener);

      // Only a light that is both on and reachable gets the active style. For example, a light
      // that is on but unreachable takes the disabled branch, with the label shown and the switch
      // disabled. A light that is off but reachable is grayed out but keeps an enabled switch, so
      // it can be turned on.
      if (light.getState().getOn() && light.getState().getReachable()) {
        mTvName.setTextColor(ContextCompat.getColor(context, R.color.mdtp_white));
        mBgLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));

        mIvGroupLight.getDrawable().mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));

        if (light.getType() == Light.LightType.DIMMABLE_LIGHT) {
          // INVISIBLE rather than GONE keeps the button's space in the row.
          mColorPickerIb.setVisibility(View.INVISIBLE);
        } else {
          mColorPickerIb.setVisibility(View.VISIBLE);
          mColorPickerIb.setImageResource(DrawableUtils.getTypeDrawable(light.getType()));
          mColorPickerIb.setColorFilter(null);
        }

        mBrightnessIb.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mBrightnessIb.setOnClickListener(clickListener);

        // Restores the panel state that the brightness button recorded for this position;
        // brightnessVisible needs an entry at this index or the get throws.
        if (brightnessVisible.get(position)) {
          mLlBrightnessControl.setVisibility(View.VISIBLE);
          if (light.getState().getBrightness() != null) {
            mBrightnessSeekbar.setProgress(light.getState().getBrightness());
          }
        } else {
          mLlBrightnessControl.setVisibility(View.GONE);
        }

        mUnreachableTv.setVisibility(View.GONE);
        mLightSwitch.setEnabled(true);
      } else {
        applyDisabledStyle();

        if (!light.getState().getReachable()) {
          mUnreachableTv.setVisibility(View.VISIBLE);
          mLightSwitch.setEnabled(false);
        } else {
          mUnreachableTv.setVisibility(View.GONE);
          mLightSwitch.setEnabled(true);
        }
      }

      // Unreachable lights get neither the color-button nor the switch listener, and the switch
      // listener was already removed above, so nothing is sent for them.
      if (light.getState().getReachable()) {
        if (light.getType() != Light.LightType.DIMMABLE_LIGHT) {
          mColorPickerIb.setOnClickListener(clickListener);
        } else {
          mColorPickerIb.setOnClickListener(null);
        }

        mLightSwitch.setOnCheckedChangeListener(checkedListener);
      }

      // The row body opens settings for every light, reachable or not.
      mMainLayout.setOnClickListener(clickListener);
    }
  }

}
