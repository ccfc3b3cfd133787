/*
 * One page of goods comments plus the total count, parsed as a whole.
 */
package com.pelvoto.bbbuy.model.json;

import com.pelvoto.bbbuy.model.GoodsComment;

public class CommentList extends PageList<GoodsComment> {
}
