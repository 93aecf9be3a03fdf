package com.obvobex.info.repository

/**
 * Annotation for internal API repositories
 */
annotation class Repository
