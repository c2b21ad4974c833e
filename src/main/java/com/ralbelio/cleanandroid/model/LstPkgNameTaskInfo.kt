package com.ralbelio.cleanandroid.model

import java.io.Serializable

/**
 * Model chứa danh sách package name các app dưới nền, kiểu Serializable.
 * */
class LstPkgNameTaskInfo(var lst: List<String>) : Serializable
