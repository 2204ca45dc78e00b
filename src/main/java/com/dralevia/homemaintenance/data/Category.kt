/*
 * Tasks store the enum name as text; fromString maps it back, and any unknown text becomes
 * MONTHLY, giving 30 days.
 */
package com.dralevia.homemaintenance.data

/**
 * Category enum with default interval days
 */
enum class Category(
    val displayName: String,
    val intervalDays: Int
) {
    MONTHLY("Every Month", 30),
    QUARTERLY("Every 3-6 Months", 120),
    YEARLY("Every Year", 365),
    SEASONAL("Every Season", 90);

    companion object {
        fun fromString(value: String): Category {
            return entries.find { it.name == value } ?: MONTHLY
        }
    }
}
