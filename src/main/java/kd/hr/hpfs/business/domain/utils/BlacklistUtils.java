package kd.hr.hpfs.business.domain.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;

/**
 * 黑名单工具类
 */
public final class BlacklistUtils {

    private BlacklistUtils() {
    }

    public static FormShowParameter showFormParam(ShowType showType, String formId, Map<String, Object> customParams, String targetKey) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void showForm(FormShowParameter parameter, IFormView view, CloseCallBack closeCallBack) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static boolean validateIdentityCardNo(String country, String cardType, String cardNo) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static List<Map<String, Object>> queryBlackListByContactNum(String name, String contactField, String contactNum) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static List<Map<String, Object>> queryBlackListByCardInfo(String name, long cardTypeId, String cardNumber) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static DynamicObject[] queryByFilter(String fields, QFilter[] filters) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static Map<String, Object> saveBlacklistOperationLog(String operation, DynamicObject blackDy, DynamicObject otherDy) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static DynamicObject[] getAllEmployees(Collection<Long> employeeIds) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static DynamicObjectCollection getOnBoardEmployee(List<Long> employeeIds) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static Map<String, Object> queryOutEmpInfoByEmpId(List<DynamicObject> employees) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static List<DynamicObject> assembleBlackListDy(List<Map<String, Object>> maps) {
        throw new UnsupportedOperationException("issue 3");
    }

    public static void saveBlackList(DynamicObject[] blackListDys) {
        throw new UnsupportedOperationException("issue 3");
    }
}
