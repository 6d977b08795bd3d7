/*
 * Exposes the full generic type PhotoData as a Gson TypeToken subclass.
 */
package com.obveren.attendance.worker

import app.photo.data.PhotoData
import com.google.gson.reflect.TypeToken

class PhotoDataTypeToken : TypeToken<PhotoData>()
