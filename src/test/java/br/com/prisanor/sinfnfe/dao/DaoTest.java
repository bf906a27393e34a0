package br.com.prisanor.sinfnfe.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.prisanor.sinfnfe.AmbienteTeste;
import br.com.prisanor.sinfnfe.model.ConfigNFe;
import br.com.prisanor.sinfnfe.model.NFeCCe;
import br.com.prisanor.sinfnfe.model.NFeInutilizacao;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Ida e volta ao banco pelos DAOs e pelo mapeamento coluna-propriedade do framework. */
class DaoTest {

	@BeforeAll
	static void banco() {
		AmbienteTeste.conectarDAOs();
	}

	@Test
	void configNFeLidaEContingenciaNFCeAtualizada() throws Exception {
		ConfigNFe cfg = ConfigNFeDAO.getInstance().findConfigNFe("1");
		assertEquals(2, cfg.getAmbiente());
		assertEquals("A1", cfg.getTipoCertificado());
		assertFalse(cfg.isApenasGerarXML());

		ConfigNFeDAO.getInstance().atualizarContingenciaNFCe(cfg, 9);
		assertEquals(9, ConfigNFeDAO.getInstance().findConfigNFe("1").getContingenciaNfce());
		ConfigNFeDAO.getInstance().atualizarContingenciaNFCe(cfg, 1);

		assertNull(ConfigNFeDAO.getInstance().findConfigNFe("99"));
	}

	@Test
	void cceInseridaLidaEAtualizada() throws Exception {
		String chave = String.format("3524011234567800019555001%019d", System.nanoTime());
		NFeCCe cce = new NFeCCe();
		cce.setAmbiente(2);
		cce.setCnpj("12345678000195");
		cce.setChave(chave);
		cce.setTexto("Correcao do endereco de entrega");
		cce.setData(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-15"));
		cce.setStatus("0");
		NFeCCeDAO.getInstance().inserirCCeNFe(cce);

		NFeCCe lida = NFeCCeDAO.getInstance().findNFeCCe(2, chave, "Correcao do endereco de entrega");
		assertNotNull(lida.getId());
		assertEquals("2024-01-15", new SimpleDateFormat("yyyy-MM-dd").format(lida.getData()));

		lida.setStatus("135");
		lida.setMotivo("Evento registrado");
		NFeCCeDAO.getInstance().updateCCeNFe(lida);

		NFeCCe porId = NFeCCeDAO.getInstance().findNFeCCe(lida.getId().intValue());
		assertEquals("135", porId.getStatus());
		assertEquals("Evento registrado", porId.getMotivo());
		assertEquals("2024-01-15", porId.getDataStr());
		assertEquals("2", porId.getNSeqEvento());
	}

	@Test
	void inutilizacaoInseridaLidaPorIdEAtualizada() throws Exception {
		NFeInutilizacao inut = new NFeInutilizacao();
		inut.setNempresa("1");
		inut.setAmbiente(2);
		inut.setModelo("55");
		inut.setSerie("1");
		inut.setNfInicial("10");
		inut.setNfFinal("20");
		inut.setJustificativa("Falha na numeracao do sistema");
		inut.setData(new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-01"));
		NFeInutilizacaoDAO.getInstance().persist(inut);
		assertNotNull(inut.getId());

		NFeInutilizacao lida = NFeInutilizacaoDAO.getInstance().findByID(inut.getId());
		assertEquals("Falha na numeracao do sistema", lida.getJustificativa());
		assertEquals(2, lida.getAmbiente());
		assertFalse(lida.isAceito());

		long linhas = AmbienteTeste.contar("select count(*) from NFEINUTILIZACAO");
		lida.setAceito(true);
		lida.setStatusResposta("102");
		NFeInutilizacaoDAO.getInstance().persist(lida);
		assertEquals(inut.getId(), lida.getId());
		assertEquals(linhas, AmbienteTeste.contar("select count(*) from NFEINUTILIZACAO"));

		NFeInutilizacao atualizada = NFeInutilizacaoDAO.getInstance().findByID(inut.getId());
		assertTrue(atualizada.isAceito());
		assertEquals("102", atualizada.getStatusResposta());
	}
}
