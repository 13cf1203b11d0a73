// Stand-in for the host platform: the HR base platform's edit plugin base.
package kd.hr.hbp.formplugin.web;

import kd.bos.base.AbstractBasePlugIn;

public abstract class HRDataBaseEdit extends AbstractBasePlugIn {
}
