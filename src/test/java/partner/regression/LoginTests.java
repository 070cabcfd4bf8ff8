package partner.regression;

import org.junit.jupiter.api.Test;
import org.lorririx.wrapper.Actions;
import org.lorririx.wrapper.By;
import org.lorririx.wrapper.Wrapper;

import java.nio.file.Path;

/**
 * The example: a caller's test, run alone with "mvn test -Dtest=LoginTests". Its package makes the
 * report's project "Parceria" and group "Regressivo"; it leaves evidences/login.pdf and
 * evidences/traces/login.zip.
 */
class LoginTests {

    @Test
    void login() {
        Wrapper wrapper = new Wrapper();
        Actions actions = new Actions(wrapper);
        // Passing true also records a trace, which closing writes to evidences/traces/login.zip.
        actions.init(true);
        actions.navigate(Path.of("src/test/java/partner/regression/login.html").toUri().toString());
        actions.fill(By.placeholder("Usuário", "Digite seu usuário"), "ana");
        actions.fill(By.label("Senha", "Senha"), "segredo");
        actions.check(By.label("Lembrar", "Lembrar de mim"));
        actions.select(By.xpath("Perfil", "//select[@id='perfil']"), "parceiro");
        actions.click(By.xpath("Entrar", "//button[text()='Entrar']"));
        // The obtained value comes first and the expected value second.
        actions.assertEquals(actions.page.textContent("#mensagem"), "Bem-vindo, ana (parceiro, lembrado)");
        // The actions close before the wrapper they were built on.
        actions.close();
        wrapper.close();
    }
}
