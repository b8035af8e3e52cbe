/*
 * Sidebar control with three calls: disable, enable and open.
 */
package com.lansalio.fluenz.interfaces;

public interface SidebarController {
    void disableSidebar();

    void enableSidebar();

    void openSidebar();
}
