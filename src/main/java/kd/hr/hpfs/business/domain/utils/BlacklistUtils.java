/*
 * Helpers behind the blacklist (hpfs_blacklist): opening forms, checking mainland ID numbers,
 * finding active entries by name plus phone, email or ID card, building and saving new entries,
 * and writing operation logs to hpfs_blacklistlog. Every blacklist lookup goes through
 * queryByFilter, which adds the active-status filter, and the duplicate lookups reduce hits to
 * id/name/number maps. The employee helpers read hrpi_employee, hrpi_empentrel and
 * hrpi_empposorgrel to prefill entries keyed by employee id. assembleBlackListDy only builds
 * objects and saveBlackList stores them.
 */
package kd.hr.hpfs.business.domain.utils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.common.enums.BlackListLogEnum;

/**
 * 黑名单工具类
 */
public final class BlacklistUtils {

    private static final Log LOG = LogFactory.getLog(BlacklistUtils.class);

    private static final String BLACKLIST = "hpfs_blacklist";

    private static final String BLACKLIST_LOG = "hpfs_blacklistlog";

    /**
     * 生效中的黑名单
     */
    private static final String STATUS_ACTIVE = "1";

    /**
     * 修改日志比较的字段
     */
    private static final List<String> LOG_FIELDS = Arrays.asList("number", "name", "phone", "email", "gender",
            "nation", "adminororg", "empnumber", "toreason", "reasondetail", "entryentity");

    /**
     * 身份证前17位的加权因子及校验码
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Indexed by the checksum remainder mod 11; for example, a remainder of 2 selects 'X' and a
     * remainder of 0 selects '1'.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    private BlacklistUtils() {
    }

    /**
     * Only builds the parameter and does not show it: custom params are copied one by one when the
     * map is non-null, and the target key is set only when non-empty. Pass the result to showForm.
     */
    public static FormShowParameter showFormParam(ShowType showType, String formId, Map<String, Object> customParams, String targetKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (customParams != null) {
            customParams.forEach(parameter::setCustomParam);
        }
        if (HRStringUtils.isNotEmpty(targetKey)) {
            parameter.getOpenStyle().setTargetKey(targetKey);
        }
        return parameter;
    }

    /**
     * The callback is attached only when non-null, so passing null keeps any callback already on
     * the parameter.
     */
    public static void showForm(FormShowParameter parameter, IFormView view, CloseCallBack closeCallBack) {
        if (closeCallBack != null) {
            parameter.setCloseCallBack(closeCallBack);
        }
        view.showForm(parameter);
    }

    /**
     * 证件号码校验，CN01为中国大陆居民身份证（18位，出生日期及校验码有效），其他类型不校验
     */
    public static boolean validateIdentityCardNo(String country, String cardType, String cardNo) {
        // Only type code CN01 is checked; any other type, including null, passes.
        if (!"CN01".equals(cardType)) {
            return true;
        }
        // Shape check first: 17 digits, then a digit or an upper-case X. A null number, or one of
        // any other length, fails.
        if (cardNo == null || !cardNo.matches("\\d{17}[0-9X]")) {
            return false;
        }
        try {
            // Characters 7-14 hold the birth date as yyyyMMdd. STRICT resolving with uuuu rejects
            // impossible dates such as 20230230, and a date after today also fails.
            LocalDate birthday = LocalDate.parse(cardNo.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (birthday.isAfter(LocalDate.now())) {
                return false;
            }
        } catch (DateTimeParseException e) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its weight and summed; the remainder mod 11
        // picks the expected last character. For example, a sum of 189 gives 189 % 11 = 2, so the
        // number must end in X.
        int sum = 0;
        for (int i = 0; i < ID_WEIGHTS.length; i++) {
            sum += (cardNo.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CODES.charAt(sum % 11) == cardNo.charAt(17);
    }

    /**
     * 按姓名和联系方式（phone/email）查询生效中的黑名单
     */
    public static List<Map<String, Object>> queryBlackListByContactNum(String name, String contactField, String contactNum) {
        // An empty contact value yields an empty list without a query, so callers may pass
        // unfilled fields.
        if (HRStringUtils.isEmpty(contactNum)) {
            return new ArrayList<>();
        }
        // contactField is spliced into both the selected fields and the filter, so it must be a
        // blacklist field name such as phone or email. The name must match exactly.
        DynamicObject[] dys = queryByFilter("id,name,number," + contactField,
                new QFilter[]{new QFilter("name", "=", name), new QFilter(contactField, "=", contactNum)});
        return toMaps(Arrays.asList(dys));
    }

    /**
     * 按姓名和证件信息查询生效中的黑名单
     */
    public static List<Map<String, Object>> queryBlackListByCardInfo(String name, long cardTypeId, String cardNumber) {
        // A zero type id or an empty number counts as no card info and gives an empty list.
        if (cardTypeId == 0L || HRStringUtils.isEmpty(cardNumber)) {
            return new ArrayList<>();
        }
        // Only the name is filtered in the database; card matching runs in memory over each hit's
        // card entries.
        DynamicObject[] dys = queryByFilter("id,name,number,entryentity.cardtype,entryentity.cardnumber",
                new QFilter[]{new QFilter("name", "=", name)});
        // 证件类型与证件号码须在同一行证件分录中
        return toMaps(Arrays.stream(dys).filter(dy -> dy.getDynamicObjectCollection("entryentity").stream()
                .anyMatch(card -> card.getLong("cardtype.id") == cardTypeId
                        && cardNumber.equals(card.getString("cardnumber"))))
                .collect(Collectors.toList()));
    }

    /**
     * Reduces each hit to a map of id, name and number, keeping input order; an empty input gives
     * an empty list.
     */
    private static List<Map<String, Object>> toMaps(List<DynamicObject> dys) {
        List<Map<String, Object>> result = new ArrayList<>(dys.size());
        for (DynamicObject dy : dys) {
            Map<String, Object> map = new HashMap<>(4);
            map.put("id", dy.getLong("id"));
            map.put("name", dy.getString("name"));
            map.put("number", dy.getString("number"));
            result.add(map);
        }
        return result;
    }

    /**
     * 按条件查询生效中的黑名单
     */
    public static DynamicObject[] queryByFilter(String fields, QFilter[] filters) {
        // Copies the caller's filters into a new list, so the array passed in is left unchanged,
        // then appends the active-status condition.
        List<QFilter> qFilters = new ArrayList<>(Arrays.asList(filters));
        qFilters.add(new QFilter("businessstatus", "=", STATUS_ACTIVE));
        return new HRBaseServiceHelper(BLACKLIST).query(fields, qFilters.toArray(new QFilter[0]));
    }

    /**
     * 记录黑名单操作日志：移除时otherDy为移除确认表单数据，修改时为修改前的黑名单数据
     */
    public static Map<String, Object> saveBlacklistOperationLog(String operation, DynamicObject blackDy, DynamicObject otherDy) {
        // Never throws: any exception is logged and reported as success=false with its message. On
        // success the map holds only success=true.
        Map<String, Object> result = new HashMap<>(2);
        try {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(BLACKLIST_LOG);
            DynamicObject log = helper.generateEmptyDynamicObject();
            log.set("blacklist", blackDy.getPkValue());
            log.set("number", blackDy.getString("number"));
            log.set("name", blackDy.getString("name"));
            log.set("operation", operation);
            log.set("operator", RequestContext.get().getCurrUserId());
            log.set("operatetime", new Date());
            // For a removal, the reason and its detail come from otherDy. With a null otherDy, or
            // for ADD, only the common fields are stored.
            if (BlackListLogEnum.REMOVE.getValue().equals(operation) && otherDy != null) {
                log.set("rmreason", otherDy.getDynamicObject("rmreason"));
                log.set("rmreasondetail", otherDy.getString("rmreasondetail"));
            }
            if (BlackListLogEnum.UPDATE.getValue().equals(operation) && otherDy != null) {
                // LinkedHashMap keeps LOG_FIELDS order, and only fields whose text differs are
                // recorded. For example, if only phone changed, changefields is "phone" and
                // oldvalue and newvalue each hold a single phone key.
                Map<String, Object> oldValues = new LinkedHashMap<>();
                Map<String, Object> newValues = new LinkedHashMap<>();
                for (String field : LOG_FIELDS) {
                    String oldValue = logValue(otherDy, field);
                    String newValue = logValue(blackDy, field);
                    if (!oldValue.equals(newValue)) {
                        oldValues.put(field, oldValue);
                        newValues.put(field, newValue);
                    }
                }
                log.set("changefields", String.join(",", oldValues.keySet()));
                log.set("oldvalue", JSON.toJSONString(oldValues));
                log.set("newvalue", JSON.toJSONString(newValues));
            }
            helper.saveOne(log);
            result.put("success", Boolean.TRUE);
        } catch (Exception ex) {
            LOG.error("fail.to.save.blacklistlog", ex);
            result.put("success", Boolean.FALSE);
            result.put("message", ex.getMessage());
        }
        return result;
    }

    /**
     * 日志中的字段值：基础资料取名称，证件分录取“证件类型:证件号码”
     */
    private static String logValue(DynamicObject dy, String field) {
        // A field missing from the object's type reads as "", so a field absent from both objects
        // compares equal and is never logged as changed.
        if (!dy.getDynamicObjectType().getProperties().containsKey(field)) {
            return "";
        }
        Object value = dy.get(field);
        // Card rows become "type name:number" pairs joined by ";", so any change to one row
        // changes the whole value.
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream()
                    .map(card -> card.getString("cardtype.name") + ":" + card.getString("cardnumber"))
                    .collect(Collectors.joining(";"));
        }
        // Basedata values are compared by name only.
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        }
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 员工及以其为原员工（oldemployee）的后续员工记录
     */
    public static DynamicObject[] getAllEmployees(Collection<Long> employeeIds) {
        // Matches employees whose own id, or whose oldemployee, is in the given ids.
        QFilter filter = new QFilter("id", "in", employeeIds).or(new QFilter("oldemployee", "in", employeeIds));
        return new HRBaseServiceHelper("hrpi_employee").loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 员工当前的在职雇佣关系
     */
    public static DynamicObjectCollection getOnBoardEmployee(List<Long> employeeIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empentrel");
        // Selects rows for the given employees that have iscurrentdata 1 and ishired 0.
        DynamicObject[] dys = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("employee", "in", employeeIds),
                new QFilter("iscurrentdata", "=", "1"), new QFilter("ishired", "=", "0")});
        // The collection is typed from an empty hrpi_empentrel object, so an empty result still
        // carries the entity type.
        DynamicObjectCollection result = new DynamicObjectCollection(helper.generateEmptyDynamicObject().getDynamicObjectType());
        result.addAll(Arrays.asList(dys));
        return result;
    }

    /**
     * 按员工组装黑名单字段，key为员工id文本
     */
    public static Map<String, Object> queryOutEmpInfoByEmpId(List<DynamicObject> employees) {
        // Null entries are dropped. With no ids left, an empty map is returned before any query
        // runs.
        List<Long> empIds = employees.stream().filter(Objects::nonNull).map(emp -> emp.getLong("id"))
                .collect(Collectors.toList());
        Map<String, Object> result = new HashMap<>(empIds.size());
        if (empIds.isEmpty()) {
            return result;
        }
        DynamicObject[] emps = new HRBaseServiceHelper("hrpi_employee")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", empIds)});
        // 主任职记录（当前版本、生效中）
        DynamicObject[] posRels = new HRBaseServiceHelper("hrpi_empposorgrel").loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee", "in", empIds), new QFilter("isprimary", "=", "1"),
                new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
        // Keyed by employee id. When one employee has several matching records, the merge keeps
        // the first, so each employee gets at most one org.
        Map<Long, DynamicObject> posRelMap = Arrays.stream(posRels)
                .collect(Collectors.toMap(rel -> rel.getLong("employee.id"), rel -> rel, (a, b) -> a));
        for (DynamicObject emp : emps) {
            long empId = emp.getLong("id");
            Map<String, Object> map = new HashMap<>(16);
            map.put("name", emp.getString("name"));
            map.put("empnumber", emp.getString("empnumber"));
            map.put("gender", emp.getDynamicObject("gender"));
            map.put("nation", emp.getDynamicObject("nation"));
            map.put("phone", emp.getString("phone"));
            map.put("email", emp.getString("email"));
            map.put("emppicture", emp.getString("emppicture"));
            map.put("employee", empId);
            DynamicObject posRel = posRelMap.get(empId);
            // Employees without a matching record get no adminororg or assignment key at all.
            if (posRel != null) {
                map.put("adminororg", posRel.getDynamicObject("adminorg"));
                map.put("assignment", posRel.getDynamicObject("assignment"));
            }
            // The key is the id as text, for example "1001".
            result.put(String.valueOf(empId), map);
        }
        return result;
    }

    /**
     * 组装生效中的黑名单数据
     */
    public static List<DynamicObject> assembleBlackListDy(List<Map<String, Object>> maps) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(BLACKLIST);
        // One timestamp prefix serves the whole batch, and each object adds a running three-digit
        // index: BL<timestamp>001, 002 and so on. %03d only pads, so a 1000th map gets 1000.
        String prefix = "BL" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        List<DynamicObject> result = new ArrayList<>(maps.size());
        for (Map<String, Object> map : maps) {
            DynamicObject dy = helper.generateEmptyDynamicObject();
            DynamicObjectType type = dy.getDynamicObjectType();
            // Keys that are not blacklist properties are skipped rather than failing.
            map.forEach((key, value) -> {
                if (type.getProperties().containsKey(key)) {
                    dy.set(key, value);
                }
            });
            // Set after the copy, so any status or number values in the map are overwritten.
            dy.set("businessstatus", STATUS_ACTIVE);
            dy.set("number", String.format("%s%03d", prefix, result.size() + 1));
            result.add(dy);
        }
        return result;
    }

    /**
     * Saves all given objects in one call, for example those built by assembleBlackListDy.
     */
    public static void saveBlackList(DynamicObject[] blackListDys) {
        new HRBaseServiceHelper(BLACKLIST).save(blackListDys);
    }
}
