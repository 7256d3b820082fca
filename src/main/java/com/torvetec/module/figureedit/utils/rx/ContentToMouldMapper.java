/*
 * Builds a MouldBean from a ContentBean's info: id, icon, preview and download URLs are copied,
 * vip is true for any non-zero charge type, and ratio is chosen from the download count.
 */
package com.torvetec.module.figureedit.utils.rx;

import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.figureedit.bean.MouldBean;

import io.reactivex.functions.Function;

/**
 * ContentBean -> MouldBean
 */
public class ContentToMouldMapper implements Function<ContentBean, MouldBean>
{
    @Override
    public MouldBean apply(ContentBean contentBean) throws Exception
    {
        return toMould(contentBean);
    }

    public MouldBean toMould(ContentBean contentBean)
    {
        ContentInfoBean info = contentBean.getContentInfo();
        MouldBean bean = new MouldBean();
        bean.id = info.getMapid();
        bean.vip = info.getChargetype() != 0;
        bean.icon = info.getIcon();
        bean.previewUrl = info.getPreview();
        bean.resourceUrl = info.getDownurl();
        // The count is cast to int and only 1 and 2 set a ratio, 1.355 and 0.645; 0 and every
        // other value fall to break and leave ratio as MouldBean sets it.
        switch ((int) info.getDownloadcount())
        {
            default:
            case 0:
                break;
            case 1:
                bean.ratio = 1.355f;
                break;
            case 2:
                bean.ratio = 0.645f;
                break;
        }
        return bean;
    }
}
