/*
 * Read accessors for token, user id, nickname, network type, room and course.
 */
package com.velnovio.data_module.api;

public interface AccountInfo {
    String getToken();

    Integer getUserId();

    String getNickName();

    String getNetType();

    Integer getRoomId();

    String getCourseId();
}
