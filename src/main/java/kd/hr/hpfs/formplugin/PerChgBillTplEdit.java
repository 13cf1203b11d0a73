package kd.hr.hpfs.formplugin;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * 变动单模版编辑插件
 */
public class PerChgBillTplEdit extends AbstractBillPlugIn {

}
