package com.torvetec.module.framework.base.view;

/**
 * Marks a view that a presenter is bound to: an activity, a fragment or a contract of one.
 */
public interface BaseView
{
}
