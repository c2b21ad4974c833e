/*
 * Gives Gson the full ArrayList<AdsList> type, so cached JSON is read back as a typed list.
 */
package com.evrelin.data.clean.control

import com.google.gson.reflect.TypeToken
import com.evrelin.data.clean.model.dto.AdsList

import java.util.ArrayList

class CacheListType : TypeToken<ArrayList<AdsList>>()
