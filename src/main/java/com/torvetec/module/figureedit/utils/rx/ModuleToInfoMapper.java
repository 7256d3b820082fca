/*
 * Turns a module into a CatalogBean holding only its id and name; toModuleInfo does the work and
 * can also be called directly outside a stream.
 */
package com.torvetec.module.figureedit.utils.rx;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.figureedit.bean.CatalogBean;

import io.reactivex.functions.Function;

/**
 * ModuleDataBean -> CatalogBean
 */
public class ModuleToInfoMapper implements Function<ModuleDataBean, CatalogBean>
{
    @Override
    public CatalogBean apply(ModuleDataBean moduleDataBean) throws Exception
    {
        return toModuleInfo(moduleDataBean);
    }

    public CatalogBean toModuleInfo(ModuleDataBean moduleDataBean)
    {
        return new CatalogBean(moduleDataBean.getModuleId(), moduleDataBean.getModuleName());
    }
}
