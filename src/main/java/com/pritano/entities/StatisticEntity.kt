/*
 * Groups three Long counters for uploads, problem-free results and diagnosed problems.
 */
package com.pritano.entities

data class StatisticEntity(
    val uploadedCount: Long,
    val withoutProblemsCount: Long,
    val diagnosedProblems: Long
)
