/*
 * Model of a photo that adds a mutable print quality score to Photo.
 */
package com.zenvatia.photokit.models

import android.net.Uri
import com.zenvatia.photokit.SourceTypeEnum
import com.zenvatia.photokit.models.googlephotos.QualityScore

/**
 * printScore defaults to SCORE_UNSPECIFIED and can be changed after construction.
 */
class GooglePhoto(id: String, imageUri: Uri, thumbnailUri: Uri, sourceTypeEnum: SourceTypeEnum?,
                                                    var printScore: QualityScore = QualityScore.SCORE_UNSPECIFIED)
                            : Photo(id, imageUri,thumbnailUri,sourceTypeEnum)
