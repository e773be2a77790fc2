package com.norbemex.sdk.db

import android.content.Context
import android.content.SharedPreferences

import java.security.MessageDigest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KeywordRepository(private val context: Context, private val keywordDao: KeywordDao) {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    private val salt: String = "anyt"


    // Compute SHA256 hash of a given input, prefixed with salt.
    private fun calculateHash(input: String): ByteArray {
        // The prefix changes every digest, so any hash compared against these must be computed
        // with the same prefix and UTF-8 encoding.
        val valueToHash = "$salt$input"
        val md = MessageDigest.getInstance("SHA-256")
        return md.digest(valueToHash.toByteArray(Charsets.UTF_8))
    }

    // Load keywords from keywords.txt in assets folder.
    // Each line in the file is expected to be in the format ID<TAB>PATTERN.
    // IDs are parsed into Long
    // and PATTERNs are used to compute SHA256 hashes.
    private suspend fun loadKeywordsFromTxt(): List<Keyword>? = withContext(Dispatchers.IO) {
        val keywordsList = mutableListOf<Keyword>()
        try {
            val inputStream = context.assets.open("keywords.txt")
            val reader = inputStream.bufferedReader()
            // forEachLine closes the reader once all lines are read or an action throws.
            reader.forEachLine { line ->
                if (line.isNotEmpty()) {
                    val columns = line.split("\t")
                    // Lines with fewer than two columns or an empty ID or pattern are skipped;
                    // extra columns are ignored.
                    if (columns.size >= 2 && columns[0].isNotEmpty() && columns[1].isNotEmpty()) {
                        // A non-numeric ID throws, which ends the whole load with nothing kept.
                        val id = columns[0].toLong()
                        val pattern = columns[1]
                        val patternHash = calculateHash(pattern)

                        val keyword = Keyword()
                        keyword.id = id
                        keyword.hash = patternHash
                        keywordsList.add(keyword)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext null
        }

        keywordsList
    }


    //  Pre-populates the keyword pool if it hasn't been imported yet.
    //  The import status is stored in SharedPreferences.
    //
    //  If not already imported, it loads keywords from local `keywords.txt`,
    //  hashes them with SHA-256, and stores the keywords in the database.
    suspend fun prepopulateIfNeeded() {
        val hasImports = sharedPreferences.getBoolean("didImportKeywords", false)
        if (!hasImports) {
            val keywords = loadKeywordsFromTxt() ?: return
            keywordDao.bulkInsert(keywords)
            // The flag is written only after bulkInsert returns, so a throwing insert leaves the
            // import to run again.
            sharedPreferences.edit().putBoolean("didImportKeywords", true).apply()
        }
    }
}
