/*
 * Share data in public fields on a BaseEntity subclass: texts, image and link URLs, gh_id and
 * type.
 */
package com.common.entity;

import com.velnovio.data_module.enitiy.BaseEntity;

public class ShareInfo extends BaseEntity {
   public String description;
   public String gh_id;
   public String imageUrl;
   public String linkUrl;
   public String title;
   public int type;

}
