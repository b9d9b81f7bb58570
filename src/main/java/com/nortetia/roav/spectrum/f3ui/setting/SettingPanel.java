/*
 * Response type that adds no members to ResponseWrapper.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import com.nortetia.roav.base.model.ResponseWrapper;

public class SettingPanel extends ResponseWrapper {
}
