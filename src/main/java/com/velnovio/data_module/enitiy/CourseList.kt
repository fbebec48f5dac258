package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * totalCount and offset default to zero; categoryList starts empty.
 */
data class CourseList(
    @SerializedName("category_list") var categoryList: List<Category> = emptyList(),
    @SerializedName("total_count") var totalCount: Int = 0,
    var offset: Int = 0
) : BaseEntity() {
    /**
     * courseList is an ArrayList, so callers can add to it directly.
     */
    data class Category(
        @SerializedName("category_name") var categoryName: String = "",
        @SerializedName("course_list") var courseList: ArrayList<CourseInfo> = arrayListOf(),
        @SerializedName("display_name") var displayName: String = ""
    ) : BaseEntity()
}
