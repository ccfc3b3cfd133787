/*
 * One page of goods plus the total count of all goods.
 */
package com.pelvoto.bbbuy.model.json;

import com.pelvoto.bbbuy.model.Goods;

public class GoodList extends PageList<Goods> {
}
