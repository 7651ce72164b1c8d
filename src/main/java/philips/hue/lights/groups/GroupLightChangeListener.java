package philips.hue.lights.groups;

import philips.hue.model.Group;

/**
 * Listener for changing group attributes
 */
public interface GroupLightChangeListener {

  /**
   * show the color picker fragment
   *
   * @param group the affected group
   * @param color the current selected color
   */
  void showColorPicker(Group group, int color);

  /**
   * change the state of a group
   *
   * @param group the affected group
   * @param isChecked on state
   */
  void setGroupOn(Group group, boolean isChecked);

  /**
   * change the brightness of a group
   * @param group the affected group
   * @param brightness the brightness value
   */
  void setGroupBrightness(Group group, int brightness);
}
