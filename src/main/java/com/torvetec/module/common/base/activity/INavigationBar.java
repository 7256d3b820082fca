package com.torvetec.module.common.base.activity;

/**
 * The title bar of a screen: its style and the actions beside back.
 */
public interface INavigationBar
{
    enum NavigationBarStyle
    {
        NORMAL, NONE
    }

    default void onSecondaryAction()
    {
    }

    default void onTertiaryAction()
    {
    }
}
