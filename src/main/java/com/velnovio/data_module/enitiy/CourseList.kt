package com.velnovio.data_module.enitiy

/**
 * total_count and offset default to zero; category_list starts empty.
 */
data class CourseList(
    var category_list: List<Category> = emptyList(),
    var total_count: Int = 0,
    var offset: Int = 0
) : BaseEntity() {
    /**
     * course_list is an ArrayList, so callers can add to it directly.
     */
    data class Category(
        var category_name: String = "",
        var course_list: ArrayList<CourseInfo> = arrayListOf(),
        var display_name: String = ""
    ) : BaseEntity()
}
