package com.pelvoto.bbbuy;

public final class Attrs
{

    public static final class LoadMoreGridViewStyleable
    {
        public static final int LoadMoreGridView[] = {
                0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int LoadMoreGridView_hasHeadView = 2;
        public static final int LoadMoreGridView_item_margin = 1;
        public static final int LoadMoreGridView_numColumns = 0;

        public LoadMoreGridViewStyleable()
        {
        }
    }

}
