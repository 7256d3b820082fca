/*
 * Rx predicate keeping modules whose id is in the given list when include is true, or not in it
 * when include is false; a null module is dropped either way.
 */
package com.torvetec.module.figureedit.utils.rx;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;

import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 栏目过滤
 */
public class ModuleIdFilter implements Predicate<ModuleDataBean>
{
    private boolean include;
    private List<Integer> moduleIds = new ArrayList<>();

    /**
     * @param include   be contained or not
     * @param moduleIds filterIds栏目id
     */
    public ModuleIdFilter(boolean include, Integer... moduleIds)
    {
        this.include = include;
        Collections.addAll(this.moduleIds, moduleIds);
    }

    @Override
    public boolean test(ModuleDataBean moduleDataBean) throws Exception
    {
        if (moduleDataBean == null)
        {
            return false;
        }
        // Example: with ids 5 and 7 and include false, a module with id 5 gives contains true,
        // which differs from include, so it is dropped; id 9 passes.
        if (include == moduleIds.contains(moduleDataBean.getModuleId()))
        {
            // 过滤的栏目id包括/排除moduleDataBean栏目id
            return true;
        }
        return false;
    }
}
