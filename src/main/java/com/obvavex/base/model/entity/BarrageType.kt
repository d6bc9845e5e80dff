/*
 * Int codes for barrage types run from 0 to 11. A separate pair of category codes follows them.
 */
package com.obvavex.base.model.entity

object BarrageType {

    const val typeText = 0
    const val typeNormal = 1
    const val typeFreeStar = 2
    const val typeGift = 3
    const val typeGuard = 4
    const val typeHandin = 5
    const val typePia = 6
    const val typeTruth = 7
    const val typeArtist = 8
    const val typeSoundFlower = 9
    const val typeTakeoffMask = 10
    const val typePlanetMatch = 11

    /**
     * The category codes reuse the numbers 1 and 2, which are also type codes, so keep the two
     * sets apart.
     */
    const val catNormal = 1
    const val catStatus = 2
}
