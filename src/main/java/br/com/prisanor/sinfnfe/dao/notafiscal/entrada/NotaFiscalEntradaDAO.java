/*
 * Reads inbound fiscal notes queued for one company and machine, with their product, service, lot,
 * traceability and referenced-document rows, and writes status flags back to NFENTRADAS and
 * COMPRAS. Each read builds an SQL string and hands it with a DataMap of property-to-column pairs
 * to the inherited adjustObjectList, whose list is returned. findNotasFiscais reads notes through
 * the NFECOMUNICACAOENTRADA queue and then deletes each returned queue row, so a note comes back
 * only once. The child finders and every update method key a note by its company, data and
 * nseqVendasCompras, so they need a note already read. updateIdsHistoricos also selects through
 * the queue, so it only reaches notes whose queue rows findNotasFiscais has not yet deleted.
 */
package br.com.prisanor.sinfnfe.dao.notafiscal.entrada;

import br.com.prisanor.sinfnfe.dao.notafiscal.base.NotaFiscalDAO;
import br.com.prisanor.sinfnfe.execute.ExecutarNFe;
import br.com.prisanor.sinfnfe.model.notafiscal.base.DocumentoReferenciado;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscal;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProduto;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProdutoLote;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalProdutoRastreabilidade;
import br.com.prisanor.sinfnfe.model.notafiscal.base.NotaFiscalServico;
import br.com.prisanor.sinfnfe.model.notafiscal.entrada.NotaFiscalEntrada;
import br.com.prisanor.sinfnfeapi.model.Parametro;
import br.com.prisanor.sinfnfeapi.model.enumerated.EnumTipoAmbiente;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import novelty.datacontrol.dao.BasicPojoMap;
import novelty.datacontrol.dao.DataFieldMap;
import novelty.datacontrol.dao.DataMap;
import novelty.datacontrol.search.SearchMap;
import novelty.datacontrol.search.SearchSelectionMap;
import novelty.function.DateTimeUtil;
import novelty.function.TextFunc;
import novelty.function.UtilFunc;

import static novelty.datacontrol.enumerator.DataTypeEnum.*;
import static novelty.function.JDBCFunc.parseJavaDateToSqlStr;

/**
 * Inbound-note DAO on top of NotaFiscalDAO. Holds no fields, so every instance behaves the same
 * and each method builds its own SQL and map from its arguments.
 */
public class NotaFiscalEntradaDAO extends NotaFiscalDAO {

	/**
	 * Returns null. The column mappings these queries use come from getMap and the other private
	 * map builders below.
	 */
	@Override
	protected BasicPojoMap getInstanceMainPojoMap() {
		// INUTILIZADO
		return null;
	}

	/**
	 * Names the queue table that findNotasFiscais selects as T and deletes from, and that
	 * updateIdsHistoricos joins against.
	 */
	@Override
	protected String getMainTableName() {
		return "NFECOMUNICACAOENTRADA";
	}

	/**
	 * Returns null for any criteria. Notes are found through findNotasFiscais or findNotaFiscal
	 * instead.
	 */
	@Override
	public List findCon(Object crit) throws SQLException, InstantiationException, IllegalAccessException {
		// INUTILIZADO
		return null;
	}

	/**
	 * Returns null whatever the filter map holds.
	 */
	@Override
	public List findConMap(SearchSelectionMap filterMap) throws Exception {
		// INUTILIZADO
		return null;
	}

	/**
	 * Returns null, so this DAO offers no search map.
	 */
	@Override
	public SearchMap getSearchMap() {
		// INUTILIZADO
		return null;
	}
	
	/**
	 * Full mapping, including the queue's ID and ID_MAQUINA columns. findNotasFiscais uses it
	 * because its query selects T.* from the queue table.
	 */
	private DataMap getMap() {
		return getMap(true);
	}

	/**
	 * Builds the property-to-column map for a NotaFiscalEntrada. Several columns named here are
	 * not stored columns but aliases or constants computed in the select of findNotasFiscais. Pass
	 * false when the query has no join to the queue table, as in findNotaFiscal, whose select is
	 * only C.*, NFE.* plus a few computed columns.
	 */
	private DataMap getMap(boolean addInfoMaquina) {
		DataMap r = new DataMap();
		r.setPojoClass(NotaFiscalEntrada.class);

		if (addInfoMaquina) {
			// ID
			r.addField(new DataFieldMap("id", "ID", dcLong));
			r.addField(new DataFieldMap("idMaquina", "ID_MAQUINA", dcString));
		}
		
		// PRINCIPAIS
		r.addField(new DataFieldMap("nempresa", "NEMPRESA", dcString));
		// The note key used by every child query and update is this NSEQCOMPRAS value together
		// with NEMPRESA, DATA and, for the child queries, REFERENCIA.
		r.addField(new DataFieldMap("nseqVendasCompras", "NSEQCOMPRAS", dcInteger));
		r.addField(new DataFieldMap("data", "DATA", dcDate));
		// DATASTR exists only as the cast(C.DATA as varchar(10)) column in findNotasFiscais.
		// findNotaFiscal selects no such alias.
		r.addField(new DataFieldMap("dataStr", "DATASTR", dcString, true));
		r.addField(new DataFieldMap("referencia", "REFERENCIA", dcString));

		// FORCLI
		r.addField(new DataFieldMap("nforcli", "NFORCLI", dcInteger));

		// INF DA NOTA
		r.addField(new DataFieldMap("numeroNF", "NF", dcString));
		// DTEMISSAO_NFESTR is also mapped to dtEmissaoStr further down, so both properties receive
		// the same cast of NFE.DTEMISSAO.
		r.addField(new DataFieldMap("dtSaida", "DTEMISSAO", dcDate));
		r.addField(new DataFieldMap("dtSaidaStr", "DTEMISSAO_NFESTR", dcString, true));
		// CODESPECIE comes from the ESPECIES inner join, the same column the MODELO_NFE filter
		// tests.
		r.addField(new DataFieldMap("modeloEspecie", "CODESPECIE", dcString));
		// NATUREZA_OPERACAO is CFOP.DESCRICAO through a left outer join, so it is null when
		// NFE.CODFISCAL has no CFOP row.
		r.addField(new DataFieldMap("naturezaOperacao", "NATUREZA_OPERACAO", dcString));
		r.addField(new DataFieldMap("tipoPagamento", "TIPOPAGAMENTO", dcString));
		// Both totals are count(*) subqueries over COMPRASPRODUTOS and COMPRASSERVICOS for the
		// note's four-part key. A note with no items gets 0, not null.
		r.addField(new DataFieldMap("totalProdutos", "TOTALPRODUTOS", dcInteger));
		r.addField(new DataFieldMap("totalServicos", "TOTALSERVICOS", dcInteger));

		// ISS SERVICOS
		r.addField(new DataFieldMap("vrISSBaseCalc", "VRBASEISSSERVICOS", dcBigDecimal));
		// ISS totals are read straight from the joined note rows. No query here computes them.
		r.addField(new DataFieldMap("vrISS", "VRISSSERVICOS", dcBigDecimal));

		// ICMS BASICOS
		r.addField(new DataFieldMap("vrBaseICMS", "VRBASEICMS", dcBigDecimal));
		// ICMS base and value columns come in unaliased through the C.* and NFE.* wildcards.
		r.addField(new DataFieldMap("vrICMS", "VRICMS", dcBigDecimal));
		r.addField(new DataFieldMap("vrBaseSTICMS", "VRBASESTICMS", dcBigDecimal));
		r.addField(new DataFieldMap("vrSTICMS", "VRSTICMS", dcBigDecimal));

		// OUTROS VALORES
		r.addField(new DataFieldMap("vrSeguro", "VRSEGURO", dcBigDecimal));
		r.addField(new DataFieldMap("vrFrete", "VRFRETE", dcBigDecimal));
		r.addField(new DataFieldMap("vrOutrasDespAc", "VROUTRASDESPAC", dcBigDecimal));
		r.addField(new DataFieldMap("vrMatEmpServicos", "VRMATEMPSERVICOS", dcBigDecimal));
		r.addField(new DataFieldMap("vrIPI", "VRIPI", dcBigDecimal));
		r.addField(new DataFieldMap("vrTotalProdutos", "VRTOTALPRODUTOS", dcBigDecimal));
		r.addField(new DataFieldMap("vrTotalServicos", "VRTOTALSERVICOS", dcBigDecimal));
		
		// DESCONTOS
		r.addField(new DataFieldMap("vrDescontos", "VRDESCONTOS", dcBigDecimal));
		r.addField(new DataFieldMap("vrDescontosServicos", "VRDESCONTOSSERVICOS", dcBigDecimal));

		// VALOR TOTAL NOTA
		r.addField(new DataFieldMap("vrContabil", "VRCONTABIL", dcBigDecimal));
		r.addField(new DataFieldMap("vrIRRFServicos", "VRIRRFSERVICOS", dcBigDecimal));
		
		// OPERACOES FISCAIS
		r.addField(new DataFieldMap("cfop", "CODFISCAL", dcString));
		r.addField(new DataFieldMap("cfopServico", "CODFISCALSERV", dcString));
		r.addField(new DataFieldMap("finalidade", "FINALIDADE", dcInteger));
		
		// INFORMACOES FISCAIS
		r.addField(new DataFieldMap("modoContingencia", "MODO_CONTINGENCIA", dcBoolean));
		// In findNotasFiscais TIPOFRETE is cast to Integer from NFE.TIPOFRETENFE when the note has
		// its own carrier (F_NSEQTRANSPORTADORAS not null), otherwise from the linked
		// COMPRASCTRANSP row.
		r.addField(new DataFieldMap("tipoFrete", "TIPOFRETE", dcInteger));
		
		// VALORES DE PIS/COFINS
		r.addField(new DataFieldMap("totalPIS", "VRTOTALPIS", dcBigDecimal));
		r.addField(new DataFieldMap("totalCOFINS", "VRTOTALCOFINS", dcBigDecimal));
		r.addField(new DataFieldMap("totalPISServicos", "VRTOTALPISSERVICOS", dcBigDecimal));
		r.addField(new DataFieldMap("totalCOFINSServicos", "VRTOTALCOFINSSERVICOS", dcBigDecimal));

		// SERIE
		r.addField(new DataFieldMap("serie", "SERIE", dcString));

		// DADOS DO TRANSPORTADOR
		r.addField(new DataFieldMap("volumeEspecie", "F_VOLESPECIE", dcString));
		r.addField(new DataFieldMap("volumeMarca", "F_VOLMARCA", dcString));
		r.addField(new DataFieldMap("volumeNumero", "F_VOLNUMERO", dcString));
		r.addField(new DataFieldMap("volumePesoBruto", "F_VOLPESOBRUTO", dcBigDecimal));
		r.addField(new DataFieldMap("volumePesoLiquido", "F_VOLPESOLIQUIDO", dcBigDecimal));
		// VOLUME is NFE.F_VOLQUANTIDADE or CCT.VOLUME under the carrier case, not a plain column.
		r.addField(new DataFieldMap("volumeQuantidade", "VOLUME", dcBigDecimal));
		r.addField(new DataFieldMap("veiculoPlaca", "PLACA", dcString));
		r.addField(new DataFieldMap("nseqTransportadora", "NSEQTRANSPORTADORAS", dcInteger));
		
		// VALORES DE REPASSE ICMS
		r.addField(new DataFieldMap("vrICMSRepasse", "VRREPICMS", dcBigDecimal));
		r.addField(new DataFieldMap("vrICMSCredito", "VRCREDICMS", dcBigDecimal));

		// OBS
		r.addField(new DataFieldMap("obs", "OBS", dcString));
		r.addField(new DataFieldMap("obsAux", "OBSAUX", dcString));
		r.addField(new DataFieldMap("obsReducaoICMS", "OBSREDUCAOICMS", dcString));
		r.addField(new DataFieldMap("obsRepasseICMS", "OBSREPASSEICMS", dcString));
		r.addField(new DataFieldMap("obsCreditoICMS", "OBSCREDITOICMS", dcString));
		r.addField(new DataFieldMap("obsMatPrimaAplicProd", "OBSMATPRIMAAPLICPROD", dcString));
		r.addField(new DataFieldMap("obsSt", "OBSST", dcString));
		r.addField(new DataFieldMap("obsIsentoICMS", "OBSISENTOICMS", dcString));
		r.addField(new DataFieldMap("obsIsentoIPI", "OBSISENTOIPI", dcString));
		r.addField(new DataFieldMap("obsSistema", "OBSSISTEMA", dcString));

		// SITUACAO NF
		r.addField(new DataFieldMap("situacaoNota", "SITUACAONOTA", dcString));

		// MODO DE CONTIGENCIA
		r.addField(new DataFieldMap("tipoContingencia", "TP_CONTINGENCIA", dcInteger));
	
		// AMBIENTE DA NOTA
		r.addField(new DataFieldMap("ambiente", "AMBIENTE", dcInteger));

		// EXPORTACAO
		r.addField(new DataFieldMap("ufEmbarque", "UFEXPORTACAO", dcString));
		// PAIS and CODIGOPAIS are PAISES.DESCRICAO and PAISES.CODIGO_IBGE via a left outer join on
		// NFE.IDPAIS, so both are null when the note has no country.
		r.addField(new DataFieldMap("locEmbarque", "LOCALDEEMBARQUE", dcString));
		r.addField(new DataFieldMap("codigoPais", "CODIGOPAIS", dcString));
		r.addField(new DataFieldMap("pais", "PAIS", dcString));

		// IMPORTACAO DI
		r.addField(new DataFieldMap("numeroDI", "NUMERODI", dcString));
		r.addField(new DataFieldMap("dataRegistro", "DATAREGISTRO", dcDate));
		r.addField(new DataFieldMap("dataRegistroStr", "DATAREGISTROSTR", dcString, true));
		r.addField(new DataFieldMap("dataDesembaraco", "DATADESEMBARACO", dcDate));
		r.addField(new DataFieldMap("dataDesembaracoStr", "DATADESEMBARACOSTR", dcString, true));
		r.addField(new DataFieldMap("codExportador", "CODEXPORTADOR", dcString));
		r.addField(new DataFieldMap("codFabricante", "CODFABRICANTE", dcString));
		// PEDIDO is selected as a single-space constant in findNotasFiscais, so this is never a
		// real order number there.
		r.addField(new DataFieldMap("numeroPedidoDeCompra", "PEDIDO", dcString));
		
		// IMPORTACAO TOTAIS
		r.addField(new DataFieldMap("vrBCImportacao", "VRIMPVRBASEICMS", dcBigDecimal));
		r.addField(new DataFieldMap("vrDespesasAduaneiras", "VRIMPDESPADUANEIRAS", dcBigDecimal));
		r.addField(new DataFieldMap("vrImpostoImportacao", "VRIMPOSTOIMP", dcBigDecimal));
		r.addField(new DataFieldMap("vrIOF", "VRIMPIOF", dcBigDecimal));
		// Both import grand totals are 0.00 constants in findNotasFiscais.
		r.addField(new DataFieldMap("vrBCImportacaoTot", "VRIMPVRBASEICMSTOT", dcBigDecimal));
		r.addField(new DataFieldMap("vrImpostoImportacaoTot", "VRIMPOSTOIMPTOT", dcBigDecimal));

		// PDV
		r.addField(new DataFieldMap("cooVinculadoPDV", "COO_VINCULADO_DEV", dcString));
		r.addField(new DataFieldMap("maqRegVinculadoPDV", "MAQREG_VINCULADO_DEV", dcString));
		r.addField(new DataFieldMap("modEspVinculadoPDV", "MODESP_VINCULADO_DEV", dcString));
		r.addField(new DataFieldMap("chaveNFeReferenciada", "CHAVE_NFE_VINCULADO_DEV", dcString));
		
		// CONTIGENCIA
		r.addField(new DataFieldMap("dataContigencia", "DT_CONTIGENCIA", dcDate));
		r.addField(new DataFieldMap("dataContigenciaStr", "DT_CONTIGENCIASTR", dcString, true));
		r.addField(new DataFieldMap("horaContigencia", "HORA_CONTIGENCIA", dcString));

		// HORA DE EMISSAO
		r.addField(new DataFieldMap("horaEmissao", "HORAEMISSAO_CHAR", dcString));

		// Presence, destination and consumer indicators are integer codes read straight from the
		// note.
		r.addField(new DataFieldMap("indicadorPresenca", "INDICADOR_PRESENCA_NFE", dcInteger));
		r.addField(new DataFieldMap("indicadorLocalOperacao", "INDICADOR_DESTINO_OPERACAO", dcInteger));
		r.addField(new DataFieldMap("tipoConsumidor", "TIPO_CONSUMIDOR_NFE", dcInteger));
		
		// Import transport fields: via, AFRMM value and intermediation form.
		r.addField(new DataFieldMap("viaTransporte", "VIA_TRANSPORTE", dcInteger));
		r.addField(new DataFieldMap("valorARFMM", "VALOR_AFRMM", dcBigDecimal));
		r.addField(new DataFieldMap("formaIntermediacao", "FORMA_INTERMEDIACAO", dcInteger));
		
		// Buyer-by-order data: CNPJ and UF of the acquirer, read as stored.
		r.addField(new DataFieldMap("cnpjAdquirinteEncomendante", "CNPJ_ADQUIRINTE", dcString));
		r.addField(new DataFieldMap("ufAdquirinteEncomendante", "UF_ADQUIRINTE", dcString));
		
		// HISTORICOS
		r.addField(new DataFieldMap("idEmpresaHistorico", "ID_EMPRESAS_HISTORICO", dcLong));
		r.addField(new DataFieldMap("idForcliHistorico", "ID_FORCLI_HISTORICO", dcLong));
		r.addField(new DataFieldMap("idTransportadoraHistorico", "ID_TRANSPORTADORAS_HISTORICO", dcLong));
		r.addField(new DataFieldMap("idVeiculosHistorico1", "ID_VEICULO_HISTORICO", dcLong));

		// TIPO DE DESCONTO NA NF
		r.addField(new DataFieldMap("tipoDescontoNF", "TIPODESCNFPROD", dcString));
		
		// INFORMACOES UTILIZADAS ENTRE ENVIO E RETORNO
		r.addField(new DataFieldMap("idLote", "ID_LOTE_NFE", dcLong));
		// CHAVE_NFE is the column atualizarChave writes.
		r.addField(new DataFieldMap("chaveAcesso", "CHAVE_NFE", dcString));

		// EMISSAO
		r.addField(new DataFieldMap("informarEmissaoManualmente", "INFORMAR_EMISSAO", dcBoolean));
		r.addField(new DataFieldMap("dtEmissao", "DTEMISSAO_NFE", dcDate));
		r.addField(new DataFieldMap("dtEmissaoStr", "DTEMISSAO_NFESTR", dcString, true));
		
		// EPEC_AUTORIZADO is 'T' when at least one COMPRASDPECRECIBO row with CONFIRMADO = 'T'
		// shares the note's four-part key, otherwise 'F'.
		r.addField(new DataFieldMap("epecAutorizado", "EPEC_AUTORIZADO", dcBoolean));

		// FORMA DE PAGAMENTO
		r.addField(new DataFieldMap("formaPagementoNFe", "FORMAPAGAMENTO_NFE", dcInteger));
		
		// Totais NFE Devolvida
		r.addField(new DataFieldMap("vrTotalIPIDesolvido", "VRTOTALIPIDEVOLVIDO", dcBigDecimal));
		r.addField(new DataFieldMap("vrTotalImcsDesonerado", "VRTOTALICMSDESON", dcBigDecimal));
		
		// FCP
		r.addField(new DataFieldMap("vrFCP", "VRTOTALFCP", dcBigDecimal));
		r.addField(new DataFieldMap("vrFCPST", "VRTOTALFCPST", dcBigDecimal));
		r.addField(new DataFieldMap("vrFCPSTRet", "VRTOTALFCPSTRet", dcBigDecimal));
		
		// OBSERVACAO FCP
		r.addField(new DataFieldMap("observacaoFcp", "OBS_FCP", dcString));
		
		// DESCRICAO FORMA DE PAGAMENTO NFE
		r.addField(new DataFieldMap("descricaoFormaPagamentoNFe", "DESCRICAO_FORMAPAGAMENTO_NFE", dcString));
		
		// The map is built fresh on each call, so callers may change it without affecting other
		// queries.
		return r;
	}

	/**
	 * Returns the notes queued in NFECOMUNICACAOENTRADA for this company and machine, then removes
	 * their queue rows. Calling it twice in a row returns each note once.
	 */
	@Override
	public List<NotaFiscal> findNotasFiscais(String nempresa, String idMaquina) throws Exception {
		// Returns null, not an empty list, when either key is blank, so callers must check for
		// null.
		if (UtilFunc.isClear(nempresa) || UtilFunc.isClear(idMaquina)) {
			return null;
		}

		// Inner joins to COMPRAS, NFENTRADAS and ESPECIES mean a queued row lacking any of them is
		// not returned, and so is not deleted below and stays queued. Carrier, country and CFOP
		// rows are optional through left joins.
		String sql = 
				" select ' ' PEDIDO, PAISES.DESCRICAO PAIS, PAISES.CODIGO_IBGE CODIGOPAIS," +
				"T.*, C.*, NFE.*, NFE.DTEMISSAO DTEMISSAO_NFE, ESP.CODESPECIE, CFOP.DESCRICAO NATUREZA_OPERACAO, "
				+ " 0 VRREPICMS, 0.0  VRCREDICMS,'' OBSAUX,'' OBSREDUCAOICMS , 0.00 VRIMPVRBASEICMSTOT, " +
				" 0.00 VRIMPOSTOIMPTOT,  " +
				" cast((case when NFE.F_NSEQTRANSPORTADORAS is not null then NFE.TIPOFRETENFE else CCT.TIPOFRETE end) as Integer) TIPOFRETE,  " +
				" (case when NFE.F_NSEQTRANSPORTADORAS is not null then NFE.F_VOLPESOLIQUIDO else CCT.F_VOLPESOLIQUIDO end) F_VOLPESOLIQUIDO,  " +
				" (case when NFE.F_NSEQTRANSPORTADORAS is not null then NFE.F_VOLPESOBRUTO else CCT.F_VOLPESOBRUTO end) F_VOLPESOBRUTO,  " +
				" (case when NFE.F_NSEQTRANSPORTADORAS is not null then NFE.F_VOLNUMERO else CCT.F_VOLNUMERO end) F_VOLNUMERO,  " +
				" (case when NFE.F_NSEQTRANSPORTADORAS is not null then NFE.F_VOLMARCA else CCT.F_VOLMARCA end) F_VOLMARCA,  " +
				" (case when NFE.F_NSEQTRANSPORTADORAS is not null then NFE.F_VOLESPECIE else '' end) F_VOLESPECIE,  " +
				" (case when NFE.F_NSEQTRANSPORTADORAS is not null then NFE.F_PLACA else '' end) PLACA,  " +
				" (case when NFE.F_NSEQTRANSPORTADORAS is not null then NFE.F_NSEQTRANSPORTADORAS else CCT.NSEQTRANSPORTADORAS end) NSEQTRANSPORTADORAS,  " +
				" (case when NFE.F_NSEQTRANSPORTADORAS is not null then NFE.F_VOLQUANTIDADE else CCT.VOLUME end) VOLUME,  "
				+ " '' OBSCREDITOICMS, '' OBSREPASSEICMS, '' OBSMATPRIMAAPLICPROD, '' OBSST, '' OBSISENTOICMS,  " +
				" '' OBSISENTOIPI, '' OBSSISTEMA,  replace(cast(NFE.HORAEMISSAO as varchar(13)),'.0000','') HORAEMISSAO_CHAR, " + 
				"'1' TIPODESCNFPROD, NFE.VRTOTALIPIDEVOLV as VRTOTALIPIDEVOLVIDO," +
				"cast(C.DATA as varchar(10)) as DATASTR, cast(C.DT_CONTIGENCIA as varchar(10)) as DT_CONTIGENCIASTR, " + 
				"cast(NFE.DTEMISSAO as varchar(10)) as DTEMISSAO_NFESTR, " + 
				"cast(NFE.DATAREGISTRO as varchar(10)) as DATAREGISTROSTR, " + 
				"cast(NFE.DATADESEMBARACO as varchar(10)) as DATADESEMBARACOSTR, " +
				
				// EPEC AUTORIZADO
				"case when (select count(*) from COMPRASDPECRECIBO EPEC " +
				"        where EPEC.NEMPRESA = T.NEMPRESA " + 
				"     and EPEC.REFERENCIA = T.REFERENCIA " +
				"     and EPEC.DATA = T.DATA " +
				"     and EPEC.NSEQCOMPRAS = T.NSEQCOMPRAS " +
				"    and EPEC.CONFIRMADO = 'T') > 0 then 'T' else 'F' end EPEC_AUTORIZADO, " +
				
				// SUBQUERYS
				"    (select count(*) from COMPRASPRODUTOS P " + 
				"     where P.NEMPRESA = T.NEMPRESA " + 
				"     \tand P.REFERENCIA = T.REFERENCIA " + 
				"     \tand P.DATA = T.DATA " + 
				"     \tand P.NSEQCOMPRAS = T.NSEQCOMPRAS) TOTALPRODUTOS, " + 

				"   (select count(*) from COMPRASSERVICOS S " + 
				"     where S.NEMPRESA = T.NEMPRESA " + 
				"     \tand S.REFERENCIA = T.REFERENCIA " + 
				"     \tand S.DATA = T.DATA " + 
				"     \tand S.NSEQCOMPRAS = T.NSEQCOMPRAS) TOTALSERVICOS " + 

				"   from NFECOMUNICACAOENTRADA T " + 
				"   inner join COMPRAS C " + 
				"      on C.NEMPRESA = T.NEMPRESA " + 
				"     and C.REFERENCIA = T.REFERENCIA " + 
				"     and C.DATA = T.DATA " + 
				"     and C.NSEQCOMPRAS = T.NSEQCOMPRAS " + 
				"   inner join NFENTRADAS NFE " + 
				"      on NFE.NEMPRESA = T.NEMPRESA " + 
				"     and NFE.REFERENCIA = T.REFERENCIA " +
				"     and NFE.DATA = T.DATA " +
				"     and NFE.NSEQCOMPRAS = T.NSEQCOMPRAS " +
				
				"   left join COMPRASCTRANSP CCT \r\n" +
				"     on CCT.NEMPRESA = NFE.NEMPRESA \r\n" +
				"    and CCT.REFEMISSAO = NFE.COMPRASCTRANSPREF \r\n" +
				"    and CCT.DTEMISSAO = NFE.COMPRASCTRANSPDT \r\n" +
				"    and CCT.NSEQCOMPRASCTRANSP = NFE.COMPRASCTRANSPNSEQ \r\n" +
				
				"   left outer join PAISES " + 
				"      on PAISES.ID = NFE.IDPAIS" + 
				"    inner join ESPECIES ESP " + 
				"      on ESP.NSEQESPECIES = NFE.NSEQESPECIES " +
				"    left outer join CFOP " + 
				"      on CFOP.CODFISCAL = NFE.CODFISCAL " +
				" where T.NEMPRESA =  '" + nempresa + "'" + 
				"   and T.ID_MAQUINA = '" + idMaquina + "'";

		// Outside homologacao only notes whose species is ExecutarNFe.MODELO_NFE are returned. In
		// homologacao every species passes.
		if (!Parametro.getTipoAmbiente().equals(EnumTipoAmbiente.homologacao)) {
			sql += "   and ESP.CODESPECIE = '" + ExecutarNFe.MODELO_NFE + "'";
		}
		
		// Uses the full map, since T.* supplies ID and ID_MAQUINA.
		List<NotaFiscal> r = adjustObjectList(sql, getMap());

		// Deletes the queue row by company, machine, referencia, data and nseq of each returned
		// note only after all notes were read. Queued notes filtered out by the joins or the
		// species test keep their rows.
		for (NotaFiscal nf : r) {
			executeSQL("delete from NFECOMUNICACAOENTRADA where NEMPRESA = '" + nempresa + "'" +
					"   and ID_MAQUINA = '" + idMaquina + "'" +
					"   and REFERENCIA = '" + nf.getReferencia() + "'" +
					"   and DATA = " + parseJavaDateToSqlStr(nf.getData()) +
					"   and NSEQCOMPRAS = " + nf.getNseqVendasCompras());
		}
		
		// The same list that was read, whatever happened to the queue rows.
		return r;
	}

	/**
	 * Passes null modelo and serie. The five-argument version then returns null unless nseqCompras
	 * is given.
	 */
	@Override
	public NotaFiscalEntrada findNotaFiscal(String nempresa, String nroNF, Long nseqCompras) throws Exception{
		return findNotaFiscal(nempresa, nroNF, nseqCompras, null, null);
	}

	/**
	 * Finds one inbound note by company and number, straight from NFENTRADAS without the queue. It
	 * needs either nseqCompras, or both modelo and serie.
	 */
	@Override
	public NotaFiscalEntrada findNotaFiscal(String nempresa, String nroNF, Long nseqCompras, String modelo, String serie) throws Exception {
		// A blank company or number yields null.
		if (UtilFunc.isClear(nempresa) || UtilFunc.isClear(nroNF)) {
			return null;
		}
		
		// Without nseqCompras the number alone could match several purchases, so modelo and serie
		// are both required.
		if (nseqCompras == null) {
			if (UtilFunc.isClear(modelo) || UtilFunc.isClear(serie)) {
				return null;
			}
		}
		
		// The number is matched in both stored widths. For example, 123 is tried as 000123 and as
		// 000000123.
		String nf1 = TextFunc.completeLeft(nroNF, '0', 6); // Nota de 6 caracteres
		String nf2 = TextFunc.completeLeft(nroNF, '0', 9); // Nota de 9 caracteres

		// No join to the queue table, so the ID and ID_MAQUINA columns are absent and the lighter
		// map is used below.
		String sql = 
				" select C.*, NFE.*, CFOP.DESCRICAO NATUREZA_OPERACAO, " +
				"   (select count(*) from COMPRASPRODUTOS P " + 
				"     where P.NEMPRESA = C.NEMPRESA " + 
				"     \tand P.REFERENCIA = C.REFERENCIA " + 
				"     \tand P.DATA = C.DATA " + 
				"     \tand P.NSEQCOMPRAS = C.NSEQCOMPRAS) TOTALPRODUTOS, " + 

				"   (select count(*) from COMPRASSERVICOS S " + 
				"     where S.NEMPRESA = C.NEMPRESA " + 
				"     \tand S.REFERENCIA = C.REFERENCIA " + 
				"     \tand S.DATA = C.DATA " + 
				"     \tand S.NSEQCOMPRAS = C.NSEQCOMPRAS) TOTALSERVICOS " + 
				
				"    from NFENTRADAS NFE " +
				"   inner join COMPRAS C " + 
				"      on C.NEMPRESA = NFE.NEMPRESA " + 
				"     and C.REFERENCIA = NFE.REFERENCIA " + 
				"     and C.DATA = NFE.DATA " + 
				"     and C.NSEQCOMPRAS = NFE.NSEQCOMPRAS " + 
				"   inner join ESPECIES ESP " + 
				"      on ESP.NSEQESPECIES = NFE.NSEQESPECIES " +
				"    left outer join CFOP " + 
				"      on CFOP.CODFISCAL = NFE.CODFISCAL " +
				" where NFE.NEMPRESA =  '" + nempresa + "'" +
				"   and (NFE.NF = '" + nf1 + "' or NFE.NF = '" + nf2 + "') ";
		
		// Optional filters are appended only for the arguments given.
		if (nseqCompras != null) {
			sql += "   and NFE.NSEQCOMPRAS = " + nseqCompras;
		}
		
		if (!UtilFunc.isClear(modelo)) {
			sql += "   and ESP.CODESPECIE = '" + modelo + "'";
		}

		// Tests for null, not blankness, so an empty serie still adds NFE.SERIE = ''.
		if (serie != null) {
			sql += "   and NFE.SERIE = '" + serie + "'";
		}
		
		// Outside homologacao the default species is applied only when the caller named no modelo,
		// so an explicit modelo replaces it.
		if (!Parametro.getTipoAmbiente().equals(EnumTipoAmbiente.homologacao)) {
			if (UtilFunc.isClear(modelo))
				sql += "   and ESP.CODESPECIE = '" + ExecutarNFe.MODELO_NFE + "'";
		}

		// getMap(false) leaves out ID and ID_MAQUINA, which this select does not provide.
		List<NotaFiscalEntrada> r = adjustObjectList(sql, getMap(false));
		
		// Only the first row is returned. The query has no order by, so which row comes first is
		// unspecified when several match.
		if (r != null && r.size() > 0) {
			return r.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Maps one COMPRASPRODUTOS row and its joined history and rate rows to a NotaFiscalProduto.
	 * Several mapped columns are aliases or constants made in findProdutos.
	 */
	private DataMap getMapNotaFiscalProduto() {
		DataMap r = new DataMap();
		r.setPojoClass(NotaFiscalProduto.class);
		// Both columns are constants in findProdutos: DEDUCAODESON is '0' and REPDIFREDICMSDESC is
		// 'F'.
		r.addField(new DataFieldMap("deducaoDeson", "DEDUCAODESON", dcString));
		r.addField(new DataFieldMap("repDifredIcmsDesc", "REPDIFREDICMSDESC", dcBoolean));

		// INFORMACOES PRINCIPAIS DO PRODUTO
		r.addField(new DataFieldMap("cfop", "CODFISCALPROD"	, dcString));
		r.addField(new DataFieldMap("codigo", "CODPRODUTO"	, dcString));
		// Description, GTINs, NCM, unit, CEST and IPI codes come from the PRODUTOS_HISTORICO row
		// that VP.ID_PRODUTOS_HISTORICO points to, not from the current product.
		r.addField(new DataFieldMap("descricao", "DESCRICAOSAIDA"		, dcString)); 

		// CODIGO DE BARRAS / GTIN
		r.addField(new DataFieldMap("codigoBarras", "GTIN"	, dcString));
		r.addField(new DataFieldMap("eanTributavel", "GTINTRIBUTAVEL"	, dcString));

		// NCM DO PRODUTO
		r.addField(new DataFieldMap("ncm", "CODNCM", dcString));
		
		// CEST
		r.addField(new DataFieldMap("cest", "CEST_CODIGO", dcString));

		// ITEM NA COMPRA
		r.addField(new DataFieldMap("numeroItem", "NSEQCOMPRASPRODUTOS", dcInteger));

		// Quantity, total, discount, freight and insurance come through VP.*.
		r.addField(new DataFieldMap("quantidade", "QUANTIDADE", dcBigDecimal));
		r.addField(new DataFieldMap("unidadeMedida", "CODUNDMEDIDA", dcString));
		r.addField(new DataFieldMap("vrTotal", "VRTOTAL", dcBigDecimal));	
		// VRUNITARIO is VRTOTAL divided by QUANTIDADE, with a zero or null quantity replaced by 1.
		// For example, 50 over 4 gives 12.5, and 50 with quantity 0 gives 50.
		r.addField(new DataFieldMap("vrUnitario", "VRUNITARIO", dcBigDecimal));	
		r.addField(new DataFieldMap("vrDesconto", "VRDESCONTO", dcBigDecimal));
		r.addField(new DataFieldMap("vrTotalFrete", "VRFRETE", dcBigDecimal));	
		r.addField(new DataFieldMap("vrTotalSeguro", "VRSEGURO", dcBigDecimal));
		
		// IPI
		r.addField(new DataFieldMap("vrIPI", "VRIPI", dcBigDecimal));	
		r.addField(new DataFieldMap("vrIPIBase", "VRBASEIPI", dcBigDecimal));	
		r.addField(new DataFieldMap("vrIPIAliquota", "ALIQIPI", dcBigDecimal));	
		r.addField(new DataFieldMap("ipiIsento", "ISENTOIPI", dcBoolean));
		r.addField(new DataFieldMap("ipiTrab", "TRABIPI", dcBoolean));
		
		// ICMS
		r.addField(new DataFieldMap("cstOriMerc", "CODORIMERC_OK", dcString)); 
		r.addField(new DataFieldMap("cstTribICMS", "CODTRIBICMS_OK", dcString)); // CST
		r.addField(new DataFieldMap("vrIcmsAliquota", "ALIQICMS", dcBigDecimal)); 
		r.addField(new DataFieldMap("vrIcmsBaseCalculo", "VRBASEICMS", dcBigDecimal));
		r.addField(new DataFieldMap("vrIcms", "VRICMS", dcBigDecimal));
		// ALIQICMSST, PERCENTUALMVA and PERREDICMS come from PRODUTOSALIQUOTAS for the
		// counterparty's UF.
		r.addField(new DataFieldMap("vrIcmsAliquotaST", "ALIQICMSST", dcBigDecimal));
		r.addField(new DataFieldMap("vrIcmsPercMargAgreg", "PERCENTUALMVA", dcBigDecimal));
		r.addField(new DataFieldMap("vrIcmsPercReducao", "PERREDICMS", dcBigDecimal));
		r.addField(new DataFieldMap("vrIcmsBaseCalcST", "VRBASEST", dcBigDecimal));
		r.addField(new DataFieldMap("vrIcmsST", "VRST", dcBigDecimal));
		// The previous ST base and value are the same VRBASEST and VRST as the current ones.
		r.addField(new DataFieldMap("vrIcmsBaseCalcSTAnterior", "VRBASESTANTERIOR", dcBigDecimal));
		r.addField(new DataFieldMap("vrIcmsSTAnterior", "VRSTANTERIOR", dcBigDecimal));

		// ALIQUOTA DO CONSUMIDOR FINAL
		r.addField(new DataFieldMap("vrAliquotaConsumidorFinal", "ALIQUOTA_CONSUMIDOR_FINAL", dcBigDecimal));
		r.addField(new DataFieldMap("vrIcmsSubstituto", "VRICMSSUBSTITUTO", dcBigDecimal));
		
		// CAMPOS IPI
		r.addField(new DataFieldMap("cstIPI", "CSTIPIENTRADA", dcString));
		r.addField(new DataFieldMap("enquadramentoIPI", "ENQUADRAMENTO_IPI_ENTRADA", dcString));
		
		// TOTALIZADORES PIS/COFINS
		r.addField(new DataFieldMap("pisCST", "PISCST", dcString));
		r.addField(new DataFieldMap("pisAliquota", "PISALIQUOTA", dcBigDecimal));
		r.addField(new DataFieldMap("pisValor", "PISVR", dcBigDecimal));
		r.addField(new DataFieldMap("pisBaseCalc", "PISBASEVR", dcBigDecimal));
		r.addField(new DataFieldMap("pisST", "PISST", dcBoolean));
		r.addField(new DataFieldMap("pisSTAliquota", "PISSTALIQUOTA", dcBigDecimal));
		r.addField(new DataFieldMap("pisSTValor", "PISSTVR", dcBigDecimal));
		r.addField(new DataFieldMap("pisSTBaseCalc", "PISSTBASEVR", dcBigDecimal));
		
		r.addField(new DataFieldMap("cofinsCST", "COFINSCST", dcString));
		r.addField(new DataFieldMap("cofinsAliquota", "COFINSALIQUOTA", dcBigDecimal));
		r.addField(new DataFieldMap("cofinsValor", "COFINSVR", dcBigDecimal));
		r.addField(new DataFieldMap("cofinsBaseCalc", "COFINSBASEVR", dcBigDecimal));
		r.addField(new DataFieldMap("cofinsST", "COFINSST", dcBoolean));
		r.addField(new DataFieldMap("cofinsSTAliquota", "COFINSSTALIQUOTA", dcBigDecimal));
		r.addField(new DataFieldMap("cofinsSTValor", "COFINSSTVR", dcBigDecimal));
		r.addField(new DataFieldMap("cofinsSTBaseCalc", "COFINSSTBASEVR", dcBigDecimal));
		
		// SIMPLES REMESSA
		r.addField(new DataFieldMap("cstOriMercSimplesRemessa", "CODORIMERCSIMPREM_OK", dcString)); 
		r.addField(new DataFieldMap("cstTribICMSSimplesRemessa", "CODTRIBICMSSIMPREM_OK", dcString)); 
		r.addField(new DataFieldMap("simplesRemessa", "SIMPLESREMESSA", dcBoolean)); 
		
		// VRREPICMS is 0, OBS is '' and VRCREDICMS is 0.0 as constants. PRECOMAXCONSUMIDOR and
		// PERCREDICMS come from PRODUTOSALIQUOTAS.
		r.addField(new DataFieldMap("vrIcmsRepasse", "VRREPICMS", dcBigDecimal));
		r.addField(new DataFieldMap("precoMaxConsumidor", "PRECOMAXCONSUMIDOR", dcBigDecimal));
		r.addField(new DataFieldMap("observacao", "OBS", dcString));
		r.addField(new DataFieldMap("vrIcmsPercCredito", "PERCREDICMS", dcBigDecimal));
		r.addField(new DataFieldMap("vrIcmsCredito", "VRCREDICMS", dcBigDecimal));
		r.addField(new DataFieldMap("csosnEntrada", "CODCSOSN", dcString));
		
		// NITEMPEDIDO is a single-space constant in findProdutos.
		r.addField(new DataFieldMap("itemPedidoDeCompra", "NITEMPEDIDO", dcString));
		r.addField(new DataFieldMap("vrIcmsDiferimento", "VRDIFERIDOICMS", dcBigDecimal));

		
		// IMPORTACAO
		r.addField(new DataFieldMap("vrBCImportacao", "VRIMPVRBASEICMS", dcBigDecimal));
		r.addField(new DataFieldMap("vrDespesasAduaneiras", "VRIMPDESPADUANEIRAS", dcBigDecimal));
		r.addField(new DataFieldMap("vrImpostoImportacao", "VRIMPOSTOIMP", dcBigDecimal));
		r.addField(new DataFieldMap("vrIOF", "VRIMPIOF", dcBigDecimal));
		r.addField(new DataFieldMap("vrOutrasDespAc", "VROUTRASDESPAC", dcBigDecimal));

		// PERCREDBASEST is the constant 0.00.
		r.addField(new DataFieldMap("vrIcmsPercReducaoBaseST", "PERCREDBASEST", dcBigDecimal));
		
		// VALORES DE HISTORICOS
		r.addField(new DataFieldMap("idProdutoHistorico", "ID_PRODUTOS_HISTORICO", dcLong));
		
		// TOTAIS DE IPI A DEVOLVER
		r.addField(new DataFieldMap("vrIPIDevolvido", "VRIPIDEVOLV", dcBigDecimal));
		
		// Tag: vICMSDeson
		r.addField(new DataFieldMap("vrIcmsDesonerado", "VRICMSDESON", dcBigDecimal));
		
		// Tag: motDesICMS (Motivo da desoneração do ICMS)
		r.addField(new DataFieldMap("motivoDesoneracaoIcms", "MOTIVO_DESON_ICMS", dcString));
		
		// Tag: modBCST (Modalidade para determinação da base de cálculo do icms da substituição tributária)
		r.addField(new DataFieldMap("modalidadeDeterminacaoBCIcmsST", "MODALIDADE_BC_ICMS_ST", dcString));
		
		// FCP		
		r.addField(new DataFieldMap("vrBCFCP", "VRBASEFCP", dcBigDecimal)); // vBCFCP
		r.addField(new DataFieldMap("vrPercentualFCP", "VRALIQFCP", dcBigDecimal)); // pFCP
		r.addField(new DataFieldMap("vrFCP", "VRFCP", dcBigDecimal)); // vFCP
		
		r.addField(new DataFieldMap("vrBCFCPST", "VRBASEFCPST", dcBigDecimal)); // vBCFCPST
		r.addField(new DataFieldMap("vrPercentualFCPST", "VRALIQFCPST", dcBigDecimal)); // pFCPST
		r.addField(new DataFieldMap("vrFCPST", "VRFCPST", dcBigDecimal)); // vFCPST
		
		// OBSERVACAO FCP
		r.addField(new DataFieldMap("observacaoFcp", "OBS_FCP_PRODUTO", dcString));
		
		// A new map on each call, like getMap.
		return r;
	}

	/**
	 * Lists the items of a note, ordered by item number. Reads getNempresa, getReferencia,
	 * getData, getNseqVendasCompras and getForCli().getUf() from the note, so the note and its
	 * ForCli must be populated.
	 */
	@Override
	public List<NotaFiscalProduto> findProdutos(NotaFiscal notaFiscal) throws Exception {
		// A null note yields an empty list, unlike the null that findNotasFiscais returns for
		// blank keys.
		if (notaFiscal == null) {
			return new ArrayList<NotaFiscalProduto>();
		}

		// Inner joins to PRODUTOS, the referenced PRODUTOS_HISTORICO row and the PRODUTOSALIQUOTAS
		// row for the counterparty's UF drop any item missing one of them.
		String sql = 
				" select ' ' NITEMPEDIDO, VP.*,'F' as REPDIFREDICMSDESC, '0' as DEDUCAODESON, PH.DESCRICAOSAIDA , PH.GTINTRIBUTAVEL, PH.GTIN, PH.CODNCM, PH.CODUNDMEDIDA, PH.CSTIPIENTRADA,  PH.CEST_CODIGO, PH.ENQUADRAMENTO_IPI_ENTRADA, \t     VP.CODORIMERC CODORIMERC_OK, VP.CODTRIBICMS CODTRIBICMS_OK, \t     '' CODORIMERCSIMPREM_OK, '' CODTRIBICMSSIMPREM_OK, (VP.VRTOTAL/coalesce(nullif(VP.QUANTIDADE, 0), 1)) VRUNITARIO, \t     PALIQ.ALIQUOTAINTERNA ALIQICMSST ,PALIQ.PERMARGAGREG PERCENTUALMVA,PALIQ.PERREDICMS, \t     VRBASEST VRBASESTANTERIOR, VRST VRSTANTERIOR, VP.VRIPIDEVOLV, \t     0 VRREPICMS, \t     PALIQ.PRECOMAXCONSUMIDOR,'' OBS, 0.0 VRCREDICMS, PALIQ.PERCREDICMS,'F' SIMPLESREMESSA, 0.00 PERCREDBASEST " +
				"   from COMPRASPRODUTOS VP " +
				"  inner join PRODUTOS P " +
				"     on P.NEMPRESA = '" + notaFiscal.getNempresa() + "'" + 
				"    and P.CODPRODUTO = VP.CODPRODUTO " +  
				"  inner join PRODUTOS_HISTORICO PH " +
				"     on PH.NEMPRESA = '" + notaFiscal.getNempresa() + "'" + 
				"    and PH.CODPRODUTO = VP.CODPRODUTO and PH.ID = VP.ID_PRODUTOS_HISTORICO  " +
				"  inner join PRODUTOSALIQUOTAS PALIQ " +
				"     on PALIQ.NEMPRESA = '" + notaFiscal.getNempresa() + "'" +
				"    and PALIQ.CODPRODUTO = VP.CODPRODUTO " +
				"    and PALIQ.UF = '" + notaFiscal.getForCli().getUf() + "'" +
				"  where VP.NEMPRESA = '" + notaFiscal.getNempresa() + "'" + 
				"    and VP.REFERENCIA = '" + notaFiscal.getReferencia() + "'" + 
				"    and VP.DATA = " + DateTimeUtil.getInstance().parseDateToStrSQL(notaFiscal.getData()) + 
				"    and VP.NSEQCOMPRAS = " + notaFiscal.getNseqVendasCompras() +
				"  order by VP.NSEQCOMPRASPRODUTOS ";

		return adjustObjectList(sql, getMapNotaFiscalProduto());
	}

	/**
	 * Maps COMPRASSERVICOS columns, most of them F_ prefixed, plus the SERVICOS description to a
	 * NotaFiscalServico.
	 */
	private DataMap getMapNotaFiscalServico() {
		DataMap r = new DataMap();
		r.setPojoClass(NotaFiscalServico.class);

		r.addField(new DataFieldMap("cfop", "CODFISCALSERV", dcString));
		// codigo receives the integer NSEQSERVICOS, the service's sequence key.
		r.addField(new DataFieldMap("codigo", "NSEQSERVICOS", dcInteger));
		r.addField(new DataFieldMap("descricao", "DESCRICAOSAIDA", dcString));
		// numeroItem is NSEQCOMPRASSERVICOS, the order findServicos returns.
		r.addField(new DataFieldMap("numeroItem", "NSEQCOMPRASSERVICOS", dcInteger));

		r.addField(new DataFieldMap("quantidade", "F_QUANTIDADE", dcBigDecimal));
		r.addField(new DataFieldMap("vrUnitario", "F_VRUNITARIO", dcBigDecimal));	
		r.addField(new DataFieldMap("vrDesconto", "F_VRDESCONTO", dcBigDecimal));	
		r.addField(new DataFieldMap("vrISSBaseCalc", "F_VRBASEISS", dcBigDecimal));	
		r.addField(new DataFieldMap("vrISSAliquota", "F_ALIQUOTAISS", dcBigDecimal));	
		r.addField(new DataFieldMap("vrISS", "F_VRISS", dcBigDecimal));	

		return r;
	}

	/**
	 * Lists the services of a note by its four-part key. An inner join to SERVICOS drops a line
	 * whose service row is missing.
	 */
	@Override
	public List<NotaFiscalServico> findServicos(NotaFiscal notaFiscal) throws Exception {
		// A null note yields an empty list.
		if (notaFiscal == null) {
			return new ArrayList<NotaFiscalServico>();
		}

		String sql = 
				" select VS.*, S.DESCRICAOSAIDA " +
				"   from COMPRASSERVICOS VS " +
				"  inner join SERVICOS S " +
				"     on S.NEMPRESA = '" + notaFiscal.getNempresa() + "'" + 
				"    and S.NSEQSERVICOS = VS.NSEQSERVICOS " +
				"  where VS.NEMPRESA = '" + notaFiscal.getNempresa() + "'" + 
				"    and VS.REFERENCIA = '" + notaFiscal.getReferencia() + "'" + 
				"    and VS.DATA = " + DateTimeUtil.getInstance().parseDateToStrSQL(notaFiscal.getData()) + 
				"    and VS.NSEQCOMPRAS = " + notaFiscal.getNseqVendasCompras() +
				"  order by VS.NSEQCOMPRASSERVICOS ";

		return adjustObjectList(sql, getMapNotaFiscalServico());
	}

	/**
	 * Lot number and dates come from LOTES. The quantity is the one stored on the purchase item's
	 * lot row.
	 */
	private DataMap getMapNotaFiscalProdutoLote() {
		DataMap r = new DataMap();
		r.setPojoClass(NotaFiscalProdutoLote.class);

		r.addField(new DataFieldMap("nroLote", "NROLOTE", dcString));
		r.addField(new DataFieldMap("data", "DTLOTE", dcDate));
		r.addField(new DataFieldMap("quantidadeTotal", "QTDELOTE", dcBigDecimal));
		r.addField(new DataFieldMap("dataValidade", "DTVALIDADE", dcDate));

		return r;
	}

	/**
	 * Lists the lots of one purchase item, using the item's note for the key and getNumeroItem for
	 * NSEQCOMPRASPRODUTOS, so the product must carry its note.
	 */
	@Override
	public List<NotaFiscalProdutoLote> findLotes(NotaFiscalProduto notaFiscalProduto) throws Exception {
		// A null product yields an empty list.
		if (notaFiscalProduto == null) {
			return new ArrayList<NotaFiscalProdutoLote>();
		}

		// L.DATA is renamed DTLOTE so it does not clash with the note's DATA column. Inner joins
		// to LOTES and LOTESPRODUTOS drop lot rows missing either.
		String sql = 
				" select L.NROLOTE, L.DATA DTLOTE, VPL.QTDELOTE, L.DTVALIDADE " +
				"   from COMPRASPRODUTOSLOTES VPL " +
				"  inner join COMPRASPRODUTOS VP " +
				"     on VP.NEMPRESA = VPL.NEMPRESA " +
				"    and VP.REFERENCIA = VPL.REFERENCIA " +
				"    and VP.DATA = VPL.DATA " +
				"    and VP.NSEQCOMPRAS = VPL.NSEQCOMPRAS " +
				"  inner join LOTES L " +
				"     on L.NEMPRESA = VPL.NEMPRESA " +
				"    and L.NSEQLOTES = VPL.NSEQLOTES " +
				"  inner join LOTESPRODUTOS LP " +
				"     on LP.NEMPRESA = VPL.NEMPRESA " +
				"    and LP.NSEQLOTES = VPL.NSEQLOTES " +
				"    and LP.NSEQLOTESPRODUTOS = VPL.NSEQLOTESPRODUTOS " +
				"  where VPL.NEMPRESA = '" + notaFiscalProduto.getNotaFiscal().getNempresa() + "'" + 
				"    and VPL.REFERENCIA = '" + notaFiscalProduto.getNotaFiscal().getReferencia() + "'" + 
				"    and VPL.DATA = " + DateTimeUtil.getInstance().parseDateToStrSQL(notaFiscalProduto.getNotaFiscal().getData()) + 
				"    and VPL.NSEQCOMPRAS = " + notaFiscalProduto.getNotaFiscal().getNseqVendasCompras() +
				"    and VPL.NSEQCOMPRASPRODUTOS = " + notaFiscalProduto.getNumeroItem() +
				"  order by VPL.NSEQLOTESPRODUTOS ";

		return adjustObjectList(sql, getMapNotaFiscalProdutoLote());
	}

	/**
	 * Maps COMPRASPRODUTOSRASTREABILIDADE columns to NotaFiscalProdutoRastreabilidade. NUMERO_LOTE
	 * is read as an integer.
	 */
	private DataMap getMapNotaFiscalRastreabilidade() {
		DataMap r = new DataMap();
		r.setPojoClass(NotaFiscalProdutoRastreabilidade.class);
		r.addField(new DataFieldMap("numeroLote", "NUMERO_LOTE", dcInteger));
		r.addField(new DataFieldMap("quantidadeLote", "QUANTIDADE_LOTE", dcBigDecimal));
		r.addField(new DataFieldMap("dataFabricacao", "DATA_FABRICACAO", dcDate)); 
		r.addField(new DataFieldMap("dataValidade", "DATA_VALIDADE", dcDate)); 

		return r;
	}
	
	/**
	 * Lists the traceability rows of one purchase item, ordered by NUMERO_LOTE, with the same keys
	 * as findLotes.
	 */
	@Override
	public List<NotaFiscalProdutoRastreabilidade> findRastreabilidades(NotaFiscalProduto notaFiscalProduto) throws Exception {
		// A null product yields an empty list.
		if (notaFiscalProduto == null) {
			return new ArrayList<NotaFiscalProdutoRastreabilidade>();
		}

		String sql = 
				" select * " +
				"   from COMPRASPRODUTOSRASTREABILIDADE CPR " +
				"  where CPR.NEMPRESA = '" + notaFiscalProduto.getNotaFiscal().getNempresa() + "'" + 
				"    and CPR.REFERENCIA = '" + notaFiscalProduto.getNotaFiscal().getReferencia() + "'" + 
				"    and CPR.DATA = " + DateTimeUtil.getInstance().parseDateToStrSQL(notaFiscalProduto.getNotaFiscal().getData()) + 
				"    and CPR.NSEQCOMPRAS = " + notaFiscalProduto.getNotaFiscal().getNseqVendasCompras() +
				"    and CPR.NSEQCOMPRASPRODUTOS = " + notaFiscalProduto.getNumeroItem() +
				"  order by CPR.NUMERO_LOTE ";

		return adjustObjectList(sql, getMapNotaFiscalRastreabilidade());
	}

	/**
	 * Lists documents referenced by a note. The map is built inline since only this query uses it.
	 */
	@Override
	public List<DocumentoReferenciado> findDocumentosReferenciados(NotaFiscal notaFiscal) throws Exception {
		// A null note yields an empty list.
		if (notaFiscal == null) {
			return new ArrayList<DocumentoReferenciado>();
		}

		// Rows are selected by nseqcompras alone, without company, referencia or data.
		String sql = 
				" select * from COMPRAS_NFE_DOCS_REF " +
				" where nseqcompras = " + notaFiscal.getNseqVendasCompras();

		DataMap map = new DataMap();
		map.setPojoClass(DocumentoReferenciado.class);

		map.addField(new DataFieldMap("numeroNotaRef", "NUMERO_NOTA_REF", dcString));
		map.addField(new DataFieldMap("cooRef", "COO_REF", dcString));
		map.addField(new DataFieldMap("chaveNotaRef", "CHAVE_NOTA_REF", dcString));
		map.addField(new DataFieldMap("maquinaRegistradoraRef", "MAQREG_REF", dcString));
		map.addField(new DataFieldMap("modeloEspeceieRef", "MODESP_REF", dcString));
		
		map.addField(new DataFieldMap("codigoUfEmitenteRef", "COD_UF_EMITENTE_REF", dcString));
		map.addField(new DataFieldMap("anoMesEmissaoRef", "ANO_MES_EMISSAO_REF", dcString));
		map.addField(new DataFieldMap("cnpjCpfEmitenteRef", "CNPJ_EMITENTE_REF", dcString));
		map.addField(new DataFieldMap("ieEmitenteRef", "IE_EMITENTE_REF", dcString));
		map.addField(new DataFieldMap("serieRef", "SERIE_REF", dcString));
		
		return adjustObjectList(sql, map);
	}

	/**
	 * Writes SITUACAONOTA '4' to the NFENTRADAS row keyed by company, data and nseq. A null note
	 * does nothing.
	 */
	@Override
	public void cancelarNota(NotaFiscal nf) throws Exception {
		if (nf == null) {
			return;
		}

		String sql = 
				" update NFENTRADAS set SITUACAONOTA = '4' " +
				"  where NEMPRESA = '" + nf.getNempresa() + "'" +
				"    and DATA = " + parseJavaDateToSqlStr(nf.getData()) +
				"    and NSEQCOMPRAS = " + nf.getNseqVendasCompras();

		executeSQL(sql);
	}

	/**
	 * Stores the access key in NFENTRADAS.CHAVE_NFE, which getMap reads back as chaveAcesso.
	 */
	@Override
	public void atualizarChave(NotaFiscal nf, String chaveAcesso) throws Exception {
		if (nf == null) {
			return;
		}

		String sql = 
				" update NFENTRADAS set CHAVE_NFE = '" + chaveAcesso + "'" +
				"  where NEMPRESA = '" + nf.getNempresa() + "'" +
				"    and DATA = " + parseJavaDateToSqlStr(nf.getData()) +
				"    and NSEQCOMPRAS = " + nf.getNseqVendasCompras();

		executeSQL(sql);
	}

	/**
	 * For queued notes of this company and machine whose COMPRAS row has ERRO_REJEICAO_CADASTROS =
	 * 'T', repoints history ids to the latest version (max id). The first update covers
	 * counterparty and company, the second each product line. It must run before findNotasFiscais
	 * deletes those queue rows, or nothing matches.
	 */
	@Override
	public void updateIdsHistoricos(String nempresa, String idMaquina) throws Exception {
		String sql = 
				" update compras c set c.id_forcli_historico = " + 
				"        (select max(id) from forcli_historico fh where fh.nempresa = c.nempresa and fh.nforcli = c.nforcli), " + 
				"c.id_empresas_historico = " + 
				"        (select max(id) from empresas_historico emp where emp.nempresa = c.nempresa) " + 
				" where c.nseqcompras in " + 
				"   (select ce.nseqcompras from nfecomunicacaoentrada ce " + 
				"    inner join compras c " +
				"    on c.nempresa = ce.nempresa " +
				"    and c.referencia = ce.referencia " + 
				"     and c.data = ce.data " + 
				"     and c.nseqcompras = ce.nseqcompras " +
				"    where c.erro_rejeicao_cadastros = 'T' and ce.nempresa = '" + nempresa + "' and ce.id_maquina = '" + idMaquina + "');";
		executeSQL(sql);
		
		// Product lines whose history rows do not exist get null, since max over no rows is null.
		sql = 
				" update comprasprodutos cp set " + 
				"  cp.id_produtos_historico =  " + 
				"        (select max(id) from produtos_historico ph " + 
				"  where ph.nempresa = cp.nempresa and ph.codproduto = cp.codproduto) " + 
				"  where cp.nseqcompras in " + 
				"   (select ce.nseqcompras from nfecomunicacaoentrada ce " + 
				"    inner join compras c " + 
				"    on c.nempresa = ce.nempresa " +
				"    and c.referencia = ce.referencia " + 
				"     and c.data = ce.data " + 
				"     and c.nseqcompras = ce.nseqcompras " +
				"    where c.erro_rejeicao_cadastros = 'T' and ce.nempresa = '" + nempresa + "' and ce.id_maquina = '" + idMaquina + "');";
		executeSQL(sql);
	}

	/**
	 * Stores the flag as 'T' or 'F' on the COMPRAS row. 'T' is what updateIdsHistoricos selects
	 * on.
	 */
	@Override
	public void updateErroRejeicaoCadastros(NotaFiscal nf, boolean erroRejeicao) throws Exception {
		if (nf == null) {
			return;
		}

		String erroRejeicaoStr = "";
		if (erroRejeicao) {
			erroRejeicaoStr = "T";
		} else {
			erroRejeicaoStr = "F";
		}

		String sql = 
				" update COMPRAS set ERRO_REJEICAO_CADASTROS = '" + erroRejeicaoStr + "'" +
				" where NEMPRESA = '" + nf.getNempresa() + "'" +
				"    and DATA = " + parseJavaDateToSqlStr(nf.getData()) +
				"    and NSEQCOMPRAS = " + nf.getNseqVendasCompras();

		executeSQL(sql);
	}

	/**
	 * Sets NFE_GERADO_POR_XML to 'T' on the note's COMPRAS row. Nothing here sets it back.
	 */
	@Override
	public void marcarEnviadoPorXML(NotaFiscal nf) throws Exception {
		if (nf == null) {
			return;
		}

		String sql = 
				" update COMPRAS set NFE_GERADO_POR_XML = 'T' " +
				"  where NEMPRESA = '" + nf.getNempresa() + "'" +
				"    and DATA = " + parseJavaDateToSqlStr(nf.getData()) +
				"    and NSEQCOMPRAS = " + nf.getNseqVendasCompras();

		executeSQL(sql);
	}

	/**
	 * Builds the SET clause step by step. TP_CONTINGENCIA is always written, and the other columns
	 * only when the note supplies them, so absent values keep what is stored.
	 */
	@Override
	public void marcarTipoEmissaoContingencia(NotaFiscal nf) throws Exception{
		if (nf == null) {
			return;
		}

		String sql = " update COMPRAS set TP_CONTINGENCIA = " + nf.getTipoContingencia();
		
		// A null, zero or negative lot id leaves ID_LOTE_NFE unchanged.
		if (nf.getIdLote() != null && nf.getIdLote() > 0) {
			sql += ", ID_LOTE_NFE = " + nf.getIdLote();
		}
		
		// A contingency date also forces MODO_CONTINGENCIA to 'T'. Without a date the mode flag is
		// left as stored.
		if (nf.getDataContigencia() != null) {
			sql += ", MODO_CONTINGENCIA = 'T', DT_CONTIGENCIA = " + parseJavaDateToSqlStr(nf.getDataContigencia());
		}
		
		if (nf.getHoraContigencia() != null) {
			sql += ", HORA_CONTIGENCIA = '" + nf.getHoraContigencia() + "'";
		}
		
		// The where clause is appended last, after every optional SET item.
		sql += "  where NEMPRESA = '" + nf.getNempresa() + "'" +
				"    and DATA = " + parseJavaDateToSqlStr(nf.getData()) +
				"    and NSEQCOMPRAS = " + nf.getNseqVendasCompras();

		executeSQL(sql);
	}

	/**
	 * Returns a new instance each call. The DAO holds no state, so instances are interchangeable.
	 */
	public static NotaFiscalEntradaDAO getInstance() {
		return new NotaFiscalEntradaDAO();
	}

	/**
	 * Writes SITUACAONOTA '10' to the note's NFENTRADAS row, keyed like cancelarNota. A null note
	 * does nothing.
	 */
	@Override
	public void denegarNota(NotaFiscal nf) throws Exception {
		if (nf == null) {
			return;
		}

		String sql = 
				" update NFENTRADAS set SITUACAONOTA = '10' " +
				"  where NEMPRESA = '" + nf.getNempresa() + "'" +
				"    and DATA = " + parseJavaDateToSqlStr(nf.getData()) +
				"    and NSEQCOMPRAS = " + nf.getNseqVendasCompras();

		executeSQL(sql);
	}
}
