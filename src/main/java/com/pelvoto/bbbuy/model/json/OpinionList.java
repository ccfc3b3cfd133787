/*
 * One page of feedback entries plus the total count of them.
 */
package com.pelvoto.bbbuy.model.json;

import com.pelvoto.bbbuy.model.Opinion;

public class OpinionList extends PageList<Opinion> {
}
