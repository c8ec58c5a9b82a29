/*
 * Suggests email domains: getDomainsByPrefix scans a fixed list and returns every domain beginning
 * with the prefix, sorted alphabetically. An empty prefix matches everything, so the whole list
 * comes back sorted.
 */
package com.syrano.homebridge.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PopularDomains {

    private static String[] popularDomains = {"vendor.example", "gmail.com", "mail.com", "yahoo.com", "rambler.ru", "yandex.com", "yandex.ru", "mail.ru", "bk.ru", "list.ru", "hotmail.com"};

    public static List<String> getDomainsByPrefix(String prefix) {
        List<String> domains = new ArrayList<>();
        for (String domain : popularDomains) {
            if (domain.startsWith(prefix)) {
                domains.add(domain);
            }
        }
        Collections.sort(domains);
        return domains;
    }
}
