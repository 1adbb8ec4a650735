/*
 * Boots the Spring application with Spring Boot's servlet security auto-configuration left out.
 * Once the context is ready, it logs a startup banner. The banner reports only whether the APP_PIN
 * environment variable holds a usable value, never the value itself.
 */
package com.zallerio;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;

@SpringBootApplication(exclude = {
    org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration.class,
    org.springframework.boot.autoconfigure.security.servlet.SecurityFilterAutoConfiguration.class,
    org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration.class
})
@Slf4j
public class PayslipGeneratorApplication {

    public static void main(String[] args) {
        SpringApplication.run(PayslipGeneratorApplication.class, args);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void onStartup() {
        String appPin = System.getenv("APP_PIN");
        // A variable that is present but blank counts as unset, the same as a missing one.
        boolean pinSet = appPin != null && !appPin.isBlank();
        log.info("========================================");
        log.info("  Acme Payroll started successfully");
        log.info("  APP_PIN env var set: {}", pinSet);
        log.info("  Active PIN: {}", pinSet ? "[from APP_PIN env var]" : "[default PIN]");
        log.info("========================================");
    }
}
