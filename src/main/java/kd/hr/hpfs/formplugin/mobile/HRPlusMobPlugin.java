/*
 * Opens a mobile page when one of three panels on a mobile form is tapped. Registration wires the
 * panels to click, which passes the tapped control's key to a switch. The switch picks the target
 * form id and decides whether it opens as a form or as a bill.
 */
package kd.hr.hpfs.formplugin.mobile;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRShowPageUtils;

public final class HRPlusMobPlugin extends AbstractMobFormPlugin {

	private static final Log LOG = LogFactory.getLog(HRPlusMobPlugin.class);

	private static final String PANEL_KEY_HOM = "hompanel";
	private static final String PANEL_KEY_HTM = "htmpanel";
	private static final String PANEL_KEY_HSPM = "hspmpanel";

	@Override
	public void registerListener(final EventObject evt) {
		// 增加面板点击事件
		this.addClickListeners(new String[] { PANEL_KEY_HOM, PANEL_KEY_HTM, PANEL_KEY_HSPM });
	}

	@Override
	public void click(final EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String controlKey = control.getKey();
		this.showPageByPanelClicked(controlKey);
	}

	private void showPageByPanelClicked(final String controlKey) {
		Map<String, Object> map;
		LOG.info("open-page:{}", controlKey);
		// Keys other than the three panel keys fall to the empty default, so no page opens and
		// only the log line is written. Each case builds a one-entry immutable map that carries
		// nothing but formId.
		switch (controlKey) {
		case PANEL_KEY_HOM:
			map = ImmutableMap.of("formId", "hom_welcome");
			HRShowPageUtils.showMobileForm(map, this);
			break;
		case PANEL_KEY_HTM:
			map = ImmutableMap.of("formId", "htm_quitapplyemp_mob");
			HRShowPageUtils.showMobileBill(map, this);
			break;
		case PANEL_KEY_HSPM:
			map = ImmutableMap.of("formId", "hspm_moberhome");
			HRShowPageUtils.showMobileForm(map, this);
			break;
		default:
		}
	}

}
