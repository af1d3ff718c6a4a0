/*
 * Pairs a tab's title with the TabFragment shown for it; both are fixed at construction.
 */
package com.seldato.iview.structs;

import com.seldato.iview.TabFragment;

public class TabHolder {
        String title;
        TabFragment fragment;

        public TabHolder(String title, TabFragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public String getTitle() {
            return title;
        }

        public TabFragment getFragment() {
            return fragment;
        }
    }
