package com.selretro.library;

public final class R {
	public static final class attr {
        public static final int drawSelectorOnTop=0x7f01008c;
        public static final int numColumns=0x7f01008d;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a StaggeredGridView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #StaggeredGridView_drawSelectorOnTop com.selretro.library:drawSelectorOnTop}</code></td><td></td></tr>
         * <tr><td><code>{@link #StaggeredGridView_numColumns com.selretro.library:numColumns}</code></td><td></td></tr>
         * </table>
         * @see #StaggeredGridView_drawSelectorOnTop
         * @see #StaggeredGridView_numColumns
         */
        public static final int[] StaggeredGridView = {
            0x7f01008c, 0x7f01008d
        };
        /**
          * <p>This symbol is the offset where the {@link com.selretro.library.R.attr#drawSelectorOnTop com.selretro.library:drawSelectorOnTop}
          * attribute's value can be found in the {@link #StaggeredGridView} array.
          * @attr name com.selretro.library:drawSelectorOnTop
          */
        public static final int StaggeredGridView_drawSelectorOnTop = 0;
        /**
          * <p>This symbol is the offset where the {@link com.selretro.library.R.attr#numColumns com.selretro.library:numColumns}
          * attribute's value can be found in the {@link #StaggeredGridView} array.
          * @attr name com.selretro.library:numColumns
          */
        public static final int StaggeredGridView_numColumns = 1;
    }
}
