/*
 * A confirmation dialog plugin that reads everything it shows and exports from the custom
 * parameters its opener put on the form show parameter. Before the form opens, it sets the dialog
 * width by UI language. After the data is created, it fills three count labels. When the
 * donothing_export operation runs, it turns the passed rows and column headers into an Excel file
 * and sends the client a download action for its URL. No state is kept in the plugin itself, so
 * the opener must supply the parameters before the form is shown.
 */
package kd.hr.hpfs.formplugin.util;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class MulSelectConfirmPlugin extends HRDataBaseEdit {
    private static final Log LOG = LogFactory.getLog(MulSelectConfirmPlugin.class);
    private static final String NUMBER_SUMLABEL = "sumlabel";
    private static final String NUMBER_COINCIDENTLABEL = "coincidentlabel";
    private static final String NUMBER_INCONGRUENTLABEL = "incongruentlabel";
    private static final String FILENAME = "filename";
    private static final String EXPORTDATALIST = "exportDataList";
    private static final String HEADDATALIST = "headDataList";
    private static final String OP_DONOTHING_EXPORT = "donothing_export";
    /**
     * 针对不同语种，根据当前选中语言设置不同的表单宽度值。
     * PAGE_WIDTH_MORPHEME  为单字形语种宽度
     * PAGE_WIDTH_SYLLABARY 为音节语种宽度
     * PAGE_WIDTH_ALPHABETIC为字母文字语种宽度
     */
    private static final String PAGE_WIDTH_MORPHEME = "420px";
    private static final String PAGE_WIDTH_SYLLABARY = "500px";
    private static final String PAGE_WIDTH_ALPHABETIC = "600px";

    /**
     * The constructor value of 420px is the fallback for any language without an explicit entry.
     * The static block maps Chinese to 420px, English and Russian to 600px, and Korean and
     * Japanese to 500px, so a Korean UI gets a 500px dialog.
     */
    private static final LocaleString WIDTH = new LocaleString(PAGE_WIDTH_MORPHEME);
    static {
        WIDTH.setLocaleValue_zh_CN(PAGE_WIDTH_MORPHEME);
        WIDTH.setLocaleValue_zh_TW(PAGE_WIDTH_MORPHEME);

        WIDTH.setLocaleValue_en(PAGE_WIDTH_ALPHABETIC);
        WIDTH.put(Lang.RU.toString(),PAGE_WIDTH_ALPHABETIC);

        WIDTH.put(Lang.KO.toString(),PAGE_WIDTH_SYLLABARY);
        WIDTH.put(Lang.JA.toString(),PAGE_WIDTH_SYLLABARY);
    }
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        adjustFormWidth(evt);
    }
    /**
     * 当前世界语种决定表单宽度
     * @param evt
     */
    private void adjustFormWidth(PreOpenFormEventArgs evt) {
        FormShowParameter formShowParam = evt.getFormShowParameter();
        LOG.info("Current-lang:{}",RequestContext.get().getLang().toString());
        LOG.info("Confirm-Page-Width:{}", WIDTH.toString());
        // The whole LocaleString is handed over rather than one resolved width, so the platform
        // picks the entry for the current language; the log above only records which language that
        // was.
        formShowParam.getFormConfig().setWidth(WIDTH);
    }

    /**
     * 直接使用视图对象
     * @param eventObject
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Label sumlabel = this.getView().getControl(NUMBER_SUMLABEL);
        Label coincidentlabel = this.getView().getControl(NUMBER_COINCIDENTLABEL);
        Label incongruentlabel = this.getView().getControl(NUMBER_INCONGRUENTLABEL);
        // A missing count parameter is shown as "0"; a present one is shown through
        // String.valueOf, so an Integer 12 appears as "12".
        sumlabel.setText(String.valueOf(Optional.ofNullable(formShowParameter.getCustomParam("sumlabel")).orElseGet(() -> {
            return 0;
        })));
        coincidentlabel.setText(String.valueOf(Optional.ofNullable(formShowParameter.getCustomParam("coincidentlabel")).orElseGet(() -> {
            return 0;
        })));
        incongruentlabel.setText(String.valueOf(Optional.ofNullable(formShowParameter.getCustomParam("incongruentlabel")).orElseGet(() -> {
            return 0;
        })));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        // Only this operation key triggers the export; every other operation passes straight
        // through after the base class handling.
        if (OP_DONOTHING_EXPORT.equals(operate.getOperateKey())) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String fileName = formShowParameter.getCustomParam(FILENAME);
            // Each row arrives as a fastjson JSONObject, and getInnerMap exposes its backing map
            // so it can be given to the export helper. Both list parameters must be present,
            // because the stream calls here and below do not check for null.
            List<JSONObject> exportDataObjectList = formShowParameter.getCustomParam(EXPORTDATALIST);
            List<Map<String, Object>> exportDataList = new ArrayList<>();
            exportDataObjectList.stream().forEach((exportData) -> {
                exportDataList.add(exportData.getInnerMap());
            });
            List<JSONObject> headObjectList = formShowParameter.getCustomParam(HEADDATALIST);
            List<HRExportHeadObject> headDataList = new ArrayList<>();
            headObjectList.stream().forEach((headObject) -> {
                // Each header pairs the columnId key with the columnAlias text; a missing key
                // yields null for that field.
                headDataList.add(new HRExportHeadObject(headObject.getString("columnId"), headObject.getString("columnAlias")));
            });
            String exportExcelUrl = null;

            try {
                exportExcelUrl = HRExportDataHelper.getExportExcelUrl(fileName, exportDataList, headDataList);
            } catch (IOException exception) {
                LOG.error(exception);
                this.getView().showErrorNotification("getExportExcelUrl exception");
                throw new KDException(exception, new ErrorCode(this.getClass().getName(), exception.getMessage()), new Object[0]);
            }

            // The client is only sent the download action when the helper returned a URL; a null
            // result ends the operation without any message to the user.
            if (exportExcelUrl != null) {
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.addAction("download", exportExcelUrl);
            }
        }

    }
}
