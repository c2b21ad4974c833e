/*
 * Captures the generic type ArrayList<AdsList> so Gson can deserialize JSON into a typed list.
 */
package com.evrelin.data.clean.control

import com.google.gson.reflect.TypeToken
import com.evrelin.data.clean.model.dto.AdsList

import java.util.ArrayList

class AllAdsConfigListType : TypeToken<ArrayList<AdsList>>()
