/*
 * Exposes two praiseGive overloads that call CourseSessionRepository.praiseGive for a course and a
 * list of user ids. Each call runs in a GlobalScope coroutine on Dispatchers.IO and hands the
 * parsed ResultBuilder to an optional callback. One instance is shared through getInstance, and
 * its repository is created lazily on the first request.
 */
package com.velnovio.data_module.global

import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.parseData
import com.velnovio.data_module.repository.CourseSessionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SingleRequest {

    private val courseSessionRepository by lazy { CourseSessionRepository() }

    companion object{
        private var instance1:SingleRequest? = null

        /**
         * Builds the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): SingleRequest {
            val instance =  instance1?: SingleRequest()

            instance1 = instance

            return instance
        }
    }

    /**
     * Wraps the single uid in a one-element list, so both overloads send the same request shape.
     */
    fun praiseGive(course_id:String,uid:Int,onResultDatas: ((ResultBuilder<*>)->Unit)?){
        GlobalScope.launch(Dispatchers.IO) {
            val result = courseSessionRepository.praiseGive(course_id, arrayListOf(uid))
            // The callback is invoked from inside the IO coroutine, so it should not assume it is
            // on the main thread.
            result.parseData {
                onResultDatas?.invoke(this)
            }
        }
    }

    fun praiseGive(course_id:String,uidList:ArrayList<Int>,onResultDatas: ((ResultBuilder<*>)->Unit)?){
        GlobalScope.launch(Dispatchers.IO) {
            val result = courseSessionRepository.praiseGive(course_id, uidList)
            result.parseData {
                onResultDatas?.invoke(this)
            }
        }
    }

}
